/*
 * On creation, runs base setup first, then hands k a u built from the application context.
 */
package com.teltavio.studioapp;

import c.a.b.c.a.u;

import com.google.androidbrowserhelper.trusted.l;

public class DelegationService extends l {
      @Override
  public void onCreate() {
    super.onCreate();
    k(new u(getApplicationContext()));
  }
  
}
