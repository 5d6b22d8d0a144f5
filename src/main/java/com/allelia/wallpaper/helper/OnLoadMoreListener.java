/*
 * A single-method callback with no arguments and no result; an implementer supplies onLoadMore.
 */
package com.allelia.wallpaper.helper;

public interface OnLoadMoreListener {
    void onLoadMore();
}
