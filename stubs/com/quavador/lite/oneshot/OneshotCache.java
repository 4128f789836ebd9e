// Stand-in for the speech SDK's one-shot audio cache (not served): the audio heard right after a wake word.
package com.quavador.lite.oneshot;

import java.util.ArrayList;

public class OneshotCache<T> extends ArrayList<T> {
}
