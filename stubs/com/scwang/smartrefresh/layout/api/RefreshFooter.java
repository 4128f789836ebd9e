// Stand-in for SmartRefreshLayout 1.x (not served): marks a view used as the pull-up footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
