// Part of the speech SDK stand-in (the SDK and its cloud service are not served): the recogniser the engines hand a
// finished utterance to. The real SDK sends audio to its cloud or local models; none exist here, so an app or test
// installs one (AICloudSemanticEngine.setRecognizer / AILocalASREngine.setRecognizer). It returns the result JSON in
// the SDK's shape, or null when nothing was understood.
package com.quavador.export.engines;

public interface Recognizer {
    String recognize(byte[] pcm16k, Object request);
}
