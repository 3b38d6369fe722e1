package moduleimpl

import module.LoadMoreController

/** A load-more module bound to one adapter: BRVAH's BaseLoadMoreModule. */
typealias LoadMoreModuleImp = LoadMoreController
