/*
 * Groups the environment, event listener and reader type chosen for one integration setup, each
 * set independently through its own setter.
 */
package mx.com.telvinix.pragaintegration.beans;

import mx.com.telvinix.pragaintegration.controller.PragaListener;
import mx.com.telvinix.pragaintegration.enums.PragaDeviceReader;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;

/**
 * No constructor sets anything, so all three fields are null until their setters run, and each
 * getter returns whatever was last stored.
 */
public class BeanInternal {

    private PragaEnvironment environment;

    private PragaListener listener;

    private PragaDeviceReader deviceReader;

    public PragaDeviceReader getDeviceReader() {
        return deviceReader;
    }

    public PragaEnvironment getEnvironment() {
        return environment;
    }

    public PragaListener getListener() {
        return listener;
    }

    public void setDeviceReader(PragaDeviceReader deviceReader) {

        this.deviceReader = deviceReader;

    }

    public void setEnvironment(PragaEnvironment environment) {

        this.environment = environment;

    }

    public void setListener(PragaListener listener) {

        this.listener = listener;

    }

}
