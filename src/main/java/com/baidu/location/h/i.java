/*
 * Dispatches each Message by its what code to a method of the held a_2, casting obj to a Location
 * or a String. Codes 3 and 4 both go to if__5 and differ only in the "&og=1" or "&og=2" argument,
 * and other codes are ignored.
 */
package com.baidu.location.h;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

// Forwards location messages to the owner while the service is running.
class i extends Handler {
  final a_2 a;

  i(a_2 owner) {
    a = owner;
  }

  @Override
  public void handleMessage(Message message) {
    // When isServing is false, every message is dropped.
    if (com.baidu.location.f_2.isServing)
      switch (message.what) {
      case 1: // '\001'
        a.case_((Location) message.obj);
        break;

      case 2: // '\002'
        // When jC is null, the string message is discarded.
        if (a.jC != null)
          a.jC.a((String) message.obj);
        break;

      case 3: // '\003'
        a.if__5("&og=1", (Location) message.obj);
        break;

      case 4: // '\004'
        a.if__5("&og=2", (Location) message.obj);
        break;
      }
  }
}
