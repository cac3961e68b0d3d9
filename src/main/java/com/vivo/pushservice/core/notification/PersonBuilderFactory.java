/*
 * Returns a fresh android.app.Person.Builder on each call; Person requires API 28.
 */
package com.vivo.pushservice.core.notification;

import android.app.Person;

public final class PersonBuilderFactory {
    public static Person.Builder create() {
        return new Person.Builder();
    }
}
