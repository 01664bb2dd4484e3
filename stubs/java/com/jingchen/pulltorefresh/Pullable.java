// Stand-in for the Pullable interface of the "pulltorefresh" demo library (com.jingchen.pulltorefresh):
// a content view that tells PullToRefreshLayout whether it may be pulled down (at its top) or up
// (at its bottom).
package com.jingchen.pulltorefresh;

public interface Pullable {
    boolean isAtTop();

    boolean isAtBottom();
}
