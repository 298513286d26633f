// Stand-in for the cocos2d-x Java library's Cocos2dxEditBox (not served by any registry): the
// text field the engine uses for input, a plain EditText here.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    public Cocos2dxEditBox(Context context) {
        super(context);
    }
}
