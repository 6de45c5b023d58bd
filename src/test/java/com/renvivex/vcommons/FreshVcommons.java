/*
 * A class loader that defines every class under com.renvivex.vcommons again from its bytes, while
 * every other class comes from the parent. Each load() call builds a new loader, so static fields
 * and initialisers run again. vcommons classes that a fresh class refers to are reloaded by the
 * same loader, while Android and JDK types stay shared.
 */
package com.renvivex.vcommons;

import java.io.IOException;
import java.io.InputStream;

/** Loads vcommons classes anew, so what they read once (properties, chip, throttle) starts afresh. */
public final class FreshVcommons extends ClassLoader {

    private FreshVcommons() {
        super(FreshVcommons.class.getClassLoader());
    }

    public static Class<?> load(Class<?> type) {
        try {
            return Class.forName(type.getName(), true, new FreshVcommons());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> type = findLoadedClass(name);
        // Checking findLoadedClass first matters: a vcommons class referenced twice must be
        // defined only once per loader, because defining it a second time throws a LinkageError.
        if (type != null || !name.startsWith("com.renvivex.vcommons.")) {
            return type != null ? type : super.loadClass(name, resolve);
        }
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            byte[] bytes = in.readAllBytes();
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
