/*
 * Engine lifecycle contract, generic over config, intent and listener types: init, start, stop,
 * then destroy.
 */
package com.quavador.export.function;

import com.quavador.lite.speech.EngineListener;

public interface IEngine<S extends IConfig,T extends IIntent, U extends EngineListener> {


    void init(S config, U listener);

    void start(T intent);


    void stop();

    /**
     * 释放引擎，释放资源
     */
    void destroy();

}
