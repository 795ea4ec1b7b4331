/*
 * main runs a fixed sequence: read both AAR lists, unpack each AAR, run aapt once over the app's
 * res and the unpacked library res folders, turn the R.txt that aapt wrote into one R per library,
 * then write the properties file. The order matters, because aapt needs the res folders that
 * unpack has mended, and writeR needs the app's R.txt. Unpacked AARs stay in the work folder
 * across runs, marked by a stamp file, while their jar classes are copied out again on every run.
 */
import java.io.IOException;
import java.io.InputStream;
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
 * The part of Android's build that Maven has no plugin for, run at generate-sources:
 * unpacks the AARs that maven-dependency-plugin listed (their classes into target/classes or,
 * for test-only AARs, target/test-classes), links the app's resources and the AARs' with
 * Debian's aapt into one resource APK, writes R for the app and each library, and writes the
 * config through which Robolectric finds the APK and the manifest.
 * Arguments: the project folder, the work folder holding main-aars.txt and test-aars.txt, and
 * the folder for the generated R sources.
 */
public class AndroidResources {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Seeded into the written set so that no library R is generated under this package, and
     * written to the config as android_custom_package.
     */
    private static final String APP_PACKAGE = "com.fennodex.avplayer";
    /** Its R.java ships in the project with fixed ids, pinned by res/values/public.xml. */
    private static final Set<String> SHIPPED_R = Set.of("androidx.cardview");

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]).toAbsolutePath();
        Path work = Path.of(args[1]).toAbsolutePath();
        Path rDir = Path.of(args[2]).toAbsolutePath();
        Path target = project.resolve("target");

        List<Path> mainAars = readList(work.resolve("main-aars.txt"));
        List<Path> testAars = new ArrayList<>(readList(work.resolve("test-aars.txt")));
        // An AAR on both lists is unpacked only once, into target/classes.
        testAars.removeAll(mainAars);

        List<Path> resDirs = new ArrayList<>();
        // The app's res goes first; aapt gives earlier -S folders precedence, so app resources
        // override library ones with the same name.
        resDirs.add(project.resolve("src/main/res"));
        List<Path> libraries = new ArrayList<>();
        for (Path aar : mainAars) {
            // Every main AAR counts as a library for R generation, but only those with a res
            // folder become aapt inputs.
            Path dir = unpack(aar, work.resolve("aar"), target.resolve("classes"));
            libraries.add(dir);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                resDirs.add(res);
            }
        }
        for (Path aar : testAars) {
            unpack(aar, work.resolve("aar"), target.resolve("test-classes"));
        }

        Files.createDirectories(rDir);
        Path apk = work.resolve("resources.ap_");
        // -m places R.java in package folders under rDir; --auto-add-overlay lets later -S folders
        // add resources that the earlier ones lack.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK));
        for (Path res : resDirs) {
            aapt.add("-S");
            aapt.add(res.toString());
        }
        aapt.addAll(List.of("-J", rDir.toString(), "-F", apk.toString(),
                "--output-text-symbols", work.toString()));
        // inheritIO puts aapt's messages in the build log; a non-zero exit stops before any
        // library R is written.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Map<String, String> appSymbols = new HashMap<>();
        // Each line holds Java type, resource type, name and value, so "int string title
        // 0x7f0f001b" is stored under the key "string title"; a styleable array keeps its whole
        // brace list in the fourth part.
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] parts = line.split(" ", 4);
            appSymbols.put(parts[1] + " " + parts[2], line);
        }
        // Seeded with the packages that must get no generated R; because add returns false for a
        // package already present, only the first library in mainAars order writes a given
        // package's R.
        Set<String> written = new LinkedHashSet<>(SHIPPED_R);
        written.add(APP_PACKAGE);
        for (Path library : libraries) {
            Path symbols = library.resolve("R.txt");
            String pkg = manifestPackage(library.resolve("AndroidManifest.xml"));
            // A library without a manifest, a package attribute or an R.txt gets no R.
            if (pkg != null && Files.isRegularFile(symbols) && written.add(pkg)) {
                writeR(pkg, Files.readAllLines(symbols), appSymbols, rDir);
            }
        }

        Path config = work.resolve("config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_custom_package=" + APP_PACKAGE + "\n"
                + "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n");
    }

    /**
     * Splits on the platform path separator, as a classpath is joined; an empty file gives an
     * empty list.
     */
    private static List<Path> readList(Path file) throws IOException {
        List<Path> paths = new ArrayList<>();
        for (String entry : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
            if (!entry.isBlank()) {
                paths.add(Path.of(entry));
            }
        }
        return paths;
    }

    /** Unzips the AAR once, mends what aapt 1 rejects, and puts its jars' classes into classes. */
    private static Path unpack(Path aar, Path aarRoot, Path classes) throws IOException {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = aarRoot.resolve(name);
        Path stamp = dir.resolve(".unpacked");
        // The stamp is written only after unzip and mending finish, so an interrupted unpack
        // leaves no stamp and is redone on the next run.
        if (!Files.exists(stamp)) {
            unzip(aar, dir);
            mendResources(dir.resolve("res"));
            Files.writeString(stamp, aar.toString());
        }
        // Jars are unzipped on every call, stamp or not, overwriting earlier copies.
        List<Path> jars = new ArrayList<>();
        jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> stream = Files.list(libs)) {
                stream.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (Files.isRegularFile(jar)) {
                unzip(jar, classes);
            }
        }
        return dir;
    }

    private static void unzip(Path zip, Path into) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Normalizing before the startsWith check drops any entry, such as "../x", that
                // would land outside into; META-INF/MANIFEST entries are also skipped.
                Path out = into.resolve(entry.getName()).normalize();
                if (!out.startsWith(into) || entry.getName().startsWith("META-INF/MANIFEST")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Finds a version qualifier such as "-v31" in "values-night-v31", with the number in group 1.
     */
    private static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(-|$)");

    /** Rewrites, without a change of meaning, the few AAR resources that aapt 1 rejects. */
    private static void mendResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        List<Path> folders;
        try (Stream<Path> stream = Files.list(res)) {
            // Collected into a list so the directory stream is closed before folders are deleted
            // or files rewritten.
            folders = stream.toList();
        }
        for (Path folder : folders) {
            String name = folder.getFileName().toString();
            Matcher api = API_QUALIFIER.matcher(name);
            // For example "values-v31" gives 31 > 29 and is deleted whole, while "values-v21" is
            // kept and mended below.
            if (api.find() && Integer.parseInt(api.group(1)) > 29) {
                deleteTree(folder);
                continue;
            }
            List<Path> files;
            try (Stream<Path> stream = Files.list(folder)) {
                files = stream.filter(p -> p.toString().endsWith(".xml")).toList();
            }
            for (Path file : files) {
                String text = Files.readString(file);
                String mended = text;
                if (name.startsWith("values")) {
                    // Three rewrites: <id name="x"/> becomes an id item, an android: attr loses
                    // its format, and a dimen like "50%" becomes a fraction item.
                    mended = mended.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                            .replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>",
                                    "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                } else if (name.startsWith("layout")) {
                    // "@id/x" becomes "@+id/x", which declares the id when no values file does.
                    mended = mended.replace("\"@id/", "\"@+id/");
                }
                if (!mended.equals(text)) {
                    Files.writeString(file, mended);
                }
            }
        }
    }

    private static void deleteTree(Path folder) throws IOException {
        try (Stream<Path> stream = Files.walk(folder)) {
            // Reverse order puts each child before its parent, so every directory is empty when
            // Files.delete reaches it.
            for (Path p : stream.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        }
    }

    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * Returns the first package="..." value in the manifest text, or null if the file or the
     * attribute is missing.
     */
    private static String manifestPackage(Path manifest) throws IOException {
        if (!Files.isRegularFile(manifest)) {
            return null;
        }
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** A library's R: its own R.txt names, with the values that aapt gave them in the app. */
    private static void writeR(String pkg, List<String> symbols, Map<String, String> appSymbols, Path rDir)
            throws IOException {
        Map<String, StringBuilder> types = new java.util.TreeMap<>();
        for (String line : symbols) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) {
                continue;
            }
            // Only the library's type and name are used: library "int id foo 0x7f0b0001" with app
            // "int id foo 0x7f0b0042" yields foo = 0x7f0b0042, and names the app lacks are left
            // out.
            String app = appSymbols.get(parts[1] + " " + parts[2]);
            if (app == null) {
                continue;
            }
            String[] appParts = app.split(" ", 4);
            // The Java type follows the app's line: int[] for a styleable array, int otherwise.
            String javaType = appParts[0].equals("int[]") ? "int[]" : "int";
            types.computeIfAbsent(parts[1], t -> new StringBuilder())
                    .append("        public static final ").append(javaType).append(' ').append(parts[2])
                    .append(" = ").append(appParts[3]).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> java.append("    public static final class ").append(type)
                .append(" {\n").append(body).append("    }\n"));
        java.append("}\n");
        Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.toString());
    }
}
