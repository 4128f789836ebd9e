/*
 * A route navigation screen whose only change is that finishing navigation calls exit().
 */
package com.draroren.carassist.bt.nav.route;

public class RouteNaviActivity extends AbsRouteNaviActivity {

    @Override
    protected void finishNavgation() {
        exit();
    }
}
