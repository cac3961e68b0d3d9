package com.vivo.pushservice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Host part: the platform's dex reader. There is no APK here, so the app's code path reads as the
 * dex the build would make: every class the build compiled (the folder holding the app's own
 * classes), inner classes included, by dotted name.
 */
@Implements(dalvik.system.DexFile.class)
public class ShadowAppDexFile {
    /**
     * Left out: the collectors of the use cases that send requests to fixed outside hosts written
     * in their code, which no setting turns to this machine (AdSignCheckUseCase: the ad log host;
     * HttpsUseCase: inner commands that point the long connection at a fixed IP).
     */
    private static final List<String> OUTSIDE_HOSTS = Arrays.asList(
            "com.vivo.annotation.UseCaseCollector_AdSignCheckUseCase",
            "com.vivo.annotation.UseCaseCollector_HttpsUseCase");

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws java.io.IOException {
        String self = "/" + PushEngineApplication.class.getName().replace('.', '/') + ".class";
        String url = PushEngineApplication.class.getResource(self).toString();
        Path root = Paths.get(URI.create(url.substring(0, url.length() - self.length() + 1)));
        try (Stream<Path> files = Files.walk(root)) {
            List<String> names = files.map(file -> root.relativize(file).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace(java.io.File.separatorChar, '.'))
                    .filter(name -> !OUTSIDE_HOSTS.contains(name))
                    .collect(Collectors.toList());
            return Collections.enumeration(names);
        }
    }
}
