/*
 * Declares no members and only supplies a type that implements IIntent.
 */
package com.quavador.export.intent;

import com.quavador.export.function.IIntent;

public class AILocalEchoIntent implements IIntent {
}
