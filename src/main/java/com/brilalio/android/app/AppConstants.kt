/*
 * Holds app-wide constants. The router action names must match the link hosts exactly, because
 * parseAction compares them as whole strings.
 */
package com.brilalio.android.app

object AppConstants {

    /**
     * The actions an app link (taolianlian://action?query) names by its host
     * (DeepLinkRouter.parseAction): h5web?url=<page>, h5share?image=<poster>&content=<link>,
     * qqgroup?key=<group key>, goodsdetails?good_code=<code>.
     */
    object ROUTER_ACTION {
        const val ENTRANCE_H5WEB = "h5web"
        const val ENTRANCE_H5SHARE = "h5share"
        const val ENTRANCE_QQ_GROUP = "qqgroup"
        const val ENTRANCE_GOODS_DETAILS = "goodsdetails"
    }
}
