/*
 * Callback that fills cj.bU from cj.aO() when it is still null. Otherwise it may kill the current
 * process when a restart is requested.
 */
package com.xiaomi.analytics.internal;

import com.xiaomi.analytics.internal.util.a;

class g implements j.a {
  final d cj;
  
  g(d manager) {
    this.cj = manager;
  }
  
  @Override
  public void a(String path, boolean restart) {
    if (this.cj.bU == null) {
      a.i("SdkManager", "download finished, use new analytics.");
      com.xiaomi.analytics.internal.a.a a1 = this.cj.aO();
      if (a1 != null)
        a1.aw(); 
      this.cj.bU = a1;
      d.access$7800(this.cj, this.cj.bU);
      return;
    } 
    // The process is killed only when restart is true and b.N returns false.
    if (restart && !com.xiaomi.analytics.internal.util.b.N(this.cj.mContext))
      android.os.Process.killProcess(android.os.Process.myPid()); 
  }
}
