// Stand-in for Minecraft 1.20.1: packs read from the class path (vanilla, the mods) and then from
// datapack folders laid out as <folder>/data/<ns>/...; a later pack's file wins.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class MultiPackResourceManager implements ResourceManager {
    /** Each root holds one folder per namespace. */
    private final List<Path> roots = new ArrayList<>();

    public MultiPackResourceManager(String type, List<Path> packFolders) {
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(type))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    roots.add(fs.getPath(type));
                } else {
                    roots.add(Path.of(uri));
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot list the class path's " + type, e);
        }
        for (Path folder : packFolders) {
            if (Files.isDirectory(folder.resolve(type))) roots.add(folder.resolve(type));
        }
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    public List<Resource> getResourceStack(ResourceLocation id) {
        List<Resource> found = new ArrayList<>();
        for (Path root : roots) {
            Path p = root.resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(p)) found.add(new Resource(p));
        }
        return found;
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        listResourceStacks(directory, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    /** Every pack's copy of each file under {@code directory}, in pack order. */
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new LinkedHashMap<>();
        for (Path root : roots) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path ns : namespaces.filter(Files::isDirectory).toList()) {
                    Path dir = ns.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).sorted().toList()) {
                            String rel = ns.relativize(f).toString().replace('\\', '/');
                            ResourceLocation id = new ResourceLocation(ns.getFileName().toString().replace("/", ""), rel);
                            if (filter.test(id)) out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
