package com.velbeno.apiary;

import host.HostRunner;

import java.nio.file.Path;
import java.util.List;

/** Loads the mod once per JVM through the host runner and makes a fresh world per test. */
final class Hosts {
    private Hosts() {}

    static HostRunner world() {
        try {
            HostRunner.loadMod(ModMain.class.getName(), true, Path.of("target/no-config"));
            return new HostRunner(List.of());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String run(HostRunner host, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) host.run(line).forEach(l -> out.append(l).append('\n'));
        return out.toString();
    }
}
