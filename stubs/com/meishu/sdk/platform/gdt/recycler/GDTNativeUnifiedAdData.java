/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.platform.gdt.recycler;

import com.meishu.sdk.core.ad.recycler.RecyclerAdData;

/** Native ad data of the GDT platform; never produced here since no ad is ever loaded. */
public abstract class GDTNativeUnifiedAdData implements RecyclerAdData {
    public abstract void resume();
}
