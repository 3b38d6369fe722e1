package widget

/** The load-more footer of the app's paged lists. */
typealias CustomLoadMoreView = loadmore.DefaultLoadMoreView
