/*
 * Reads key=value arguments, wipes the unpack folder and expands each main and test AAR into its
 * own subfolder, merging the classes from its classes.jar and libs jars into the matching class
 * output folder. One aapt package command is then assembled. It takes the app's res folder first,
 * then each main AAR's res folder that holds a file, the assets folder when present, and an
 * --extra-packages list so aapt writes an R for each library package. The generated-source folder
 * is recreated empty before aapt runs. After aapt succeeds, its Manifest.java files are removed; a
 * nonzero exit stops the build with an exception.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before compiling: unpacks the AAR dependencies, puts their classes on the
 * class path (the output folders) and runs Debian's aapt over the app's resources and the libraries'
 * ones, which writes every R.java and the resource APK that Robolectric reads.
 * Arguments are key=value pairs (see pom.xml).
 */
public class AndroidPrep {
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            // Only the first '=' splits, so "x=a=b" maps x to "a=b"; an argument with no '=' gives
            // -1 here and substring throws. A repeated key keeps its last value.
            int i = arg.indexOf('=');
            a.put(arg.substring(0, i), arg.substring(i + 1));
        }
        Path unpack = Path.of(a.get("unpackDir"));
        // Wiping first keeps files from an earlier run's AARs out of the per-AAR folders, since
        // extraction only adds or overwrites files.
        delete(unpack);
        // Only the main AAR folders are kept; the test AARs add classes and nothing else.
        List<Path> mainAars = unpackAll(Path.of(a.get("mainAars")), unpack.resolve("main"), Path.of(a.get("classesDir")));
        unpackAll(Path.of(a.get("testAars")), unpack.resolve("test"), Path.of(a.get("testClassesDir")));

        String appPackage = manifestPackage(Path.of(a.get("manifest")));
        List<String> cmd = new ArrayList<>(List.of(a.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", a.get("manifest"), "-I", a.get("frameworkRes"), "-S", a.get("resDir")));
        // Insertion order is kept and a package named twice is listed once.
        Set<String> extra = new LinkedHashSet<>();
        for (Path aar : mainAars) {
            Path res = aar.resolve("res");
            boolean hasRes = Files.isDirectory(res) && hasFiles(res);
            if (hasRes) {
                cmd.add("-S");
                cmd.add(res.toString());
            }
            Path rTxt = aar.resolve("R.txt");
            boolean hasSymbols = Files.isRegularFile(rTxt) && Files.size(rTxt) > 0;
            Path manifest = aar.resolve("AndroidManifest.xml");
            // A library counts only if it has resources or a non-empty R.txt plus a manifest; the
            // app's own package is skipped because aapt writes that R anyway.
            if ((hasRes || hasSymbols) && Files.isRegularFile(manifest)) {
                String pkg = manifestPackage(manifest);
                if (!pkg.equals(appPackage)) {
                    extra.add(pkg);
                }
            }
        }
        // Packages whose R the app's code reads though no library of the build brings it: they get the app's ids.
        if (a.containsKey("extraPackages")) {
            extra.addAll(List.of(a.get("extraPackages").split(":")));
        }
        Path assets = Path.of(a.get("assetsDir"));
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        if (!extra.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", extra));
        }
        Path gen = Path.of(a.get("genDir"));
        // Emptying the folder drops R files of packages that left the list.
        delete(gen);
        Files.createDirectories(gen);
        Files.createDirectories(Path.of(a.get("apk")).getParent());
        cmd.addAll(List.of("-J", gen.toString(), "-F", a.get("apk")));
        System.out.println("[android-prep] " + String.join(" ", cmd));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until it exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            throw new IllegalStateException("aapt failed with exit code " + rc);
        }
        // The app keeps its own Manifest class (the custom permissions); aapt's copies would clash with it.
        try (Stream<Path> s = Files.walk(gen)) {
            // Every Manifest.java below the folder goes, in the app's package and in each library
            // package.
            for (Path f : s.filter(f -> f.getFileName().toString().equals("Manifest.java")).toList()) {
                Files.delete(f);
            }
        }
        System.out.println("[android-prep] " + mainAars.size() + " AARs, R for " + appPackage + " and "
                + extra.size() + " library packages, " + a.get("apk"));
    }

    /**
     * Returns an empty list when the folder is missing. AARs are sorted by path, and that order
     * becomes the order of the -S folders. When two jars hold the same path, the later one
     * overwrites the earlier.
     */
    private static List<Path> unpackAll(Path aarDir, Path into, Path classes) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(aarDir)) {
            return out;
        }
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString();
            // Drops the four-character ".aar", so "appcompat.aar" unpacks into "appcompat".
            Path dir = into.resolve(name.substring(0, name.length() - 4));
            unzip(aar, dir, false);
            Path jar = dir.resolve("classes.jar");
            if (Files.isRegularFile(jar)) {
                unzip(jar, classes, true);
            }
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path lib : s.filter(f -> f.toString().endsWith(".jar")).toList()) {
                        unzip(lib, classes, true);
                    }
                }
            }
            out.add(dir);
        }
        return out;
    }

    /**
     * Each entry is resolved against the absolute, normalized root, and any entry that lands
     * outside it is refused. For example, "../x" normalizes to a sibling of the root and throws.
     * For jars, META-INF entries are skipped so jar metadata stays out of the class folder.
     */
    private static void unzip(Path zip, Path into, boolean skipMetaInf) throws IOException {
        Path root = into.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (skipMetaInf && e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path target = root.resolve(e.getName()).normalize();
                if (!target.startsWith(root)) {
                    throw new IOException("entry outside target: " + e.getName());
                }
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * True once any regular file turns up at any depth; a tree of empty folders gives false.
     */
    private static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * Takes the first package="..." text found anywhere in the file by regex, without parsing the
     * XML. For example, package="com.example.app" yields com.example.app; a file with no match
     * throws.
     */
    private static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IOException("no package in " + manifest);
        }
        return m.group(1);
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorting in reverse puts every child path before its parent, so each folder is
            // already empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(f);
            }
        }
    }
}
