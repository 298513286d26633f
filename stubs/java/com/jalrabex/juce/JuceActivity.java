// Stand-in for the JUCE Android activity (com.jalrabex.juce.JuceActivity; not served by any
// registry): the cocos2d-x engine activity the game screens extend; the JUCE audio engine itself is
// not available.
package com.jalrabex.juce;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JuceActivity extends Cocos2dxActivity {
}
