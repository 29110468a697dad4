/*
 * Runs as a single pass driven by main, which first fixes the shared static roots base and target
 * that every other method resolves paths against, so none of them works before main sets those.
 * Sources are always recopied. The AAR and resource work is skipped when the stamp of AAR names
 * and sizes, res and asset files, the manifest and this file equals the one saved by the last
 * completed run. Otherwise unpack fills a package-to-symbols map and a list of res dirs, link
 * rewrites those dirs and runs aapt, and writeR turns aapt's R.txt into the R and BuildConfig
 * sources.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (see pom.xml):
 * 1. copies the sources that are in the build (src/main/java less build/excluded.txt, and stubs/) to
 *    target/generated-sources/app; with "whole" = true every file of src/main/java is copied;
 * 2. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes);
 * 3. links src/main/res with the AARs' res through Debian's aapt into target/resources.ap_, after rewriting
 *    copies of the AAR res that aapt 1 can't read as they are;
 * 4. writes com.bupos.R (final ids) and one R per AAR package (its own symbols) to target/generated-sources/r.
 */
public class Prepare {
    static Path base, target;
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        boolean whole = args.length > 1 && Boolean.parseBoolean(args[1]);
        target = base.resolve("target");
        copySources(whole);
        List<Path> mainAars = list(target.resolve("aars/main"));
        Set<Path> mainNames = mainAars.stream().map(Path::getFileName).collect(Collectors.toSet());
        List<Path> testAars = list(target.resolve("aars/test"));
        // A test AAR whose file name matches a main AAR is dropped, so that artifact is unpacked
        // only once, into target/classes.
        testAars.removeIf(p -> mainNames.contains(p.getFileName()));
        String stamp = stamp(mainAars, testAars);
        Path stampFile = target.resolve("prepare.stamp");
        // Both the equal stamp and an existing resources.ap_ are needed to skip; the source copy
        // above has already run either way.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("resources.ap_"))) {
            System.out.println("Prepare: AARs and res unchanged");
            return;
        }
        Map<String, Set<String>> packages = new TreeMap<>();
        List<Path> resDirs = new ArrayList<>();
        // unpack writes main AARs' assets here and link then adds the app's own assets, so
        // clearing it first stops assets of a removed AAR from surviving into the next package.
        deleteTree(target.resolve("merged-assets"));
        unpack(mainAars, target.resolve("classes"), packages, resDirs);
        unpack(testAars, target.resolve("test-classes"), null, null);
        link(resDirs, packages);
        // The stamp is saved only after link returns; if aapt fails, link throws before this
        // point, so the next run redoes the whole step.
        Files.writeString(stampFile, stamp);
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting by versionKey puts lower versions first. Unpacking goes in this order with
            // REPLACE_EXISTING, so a later, higher AAR overwrites class files that both AARs
            // contain.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted(Comparator.comparing(Prepare::versionKey)).collect(Collectors.toList());
        }
    }

    /** Lower versions first, so that the class files of a higher version of a split artifact win. */
    static String versionKey(Path p) {
        // find() takes the first "-major.minor[.patch]" that can still run to the ".aar" suffix,
        // so "core-ktx-1.9.0.aar" yields 1, 9 and 0.
        Matcher m = Pattern.compile("-(\\d+)\\.(\\d+)(?:\\.(\\d+))?[^/]*\\.aar$").matcher(p.getFileName().toString());
        if (!m.find()) return "0";
        // Zero-padding makes string order follow numeric order: "x-1.2.aar" gives
        // "00001.00002.00000.x-1.2.aar" and "x-1.10.aar" gives "00001.00010.00000.x-1.10.aar", so
        // 1.10 sorts after 1.2. A name with no version gets "0", which sorts before any padded
        // key.
        return String.format("%05d.%05d.%05d.%s", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                m.group(3) == null ? 0 : Integer.parseInt(m.group(3)), p.getFileName());
    }

    static String stamp(List<Path> a, List<Path> b) throws IOException {
        StringBuilder sb = new StringBuilder("aar assets merged\n");
        // AARs count only by name and size, while res and asset files below also add their
        // modification time.
        for (Path p : a) sb.append(p.getFileName()).append(' ').append(Files.size(p)).append('\n');
        for (Path p : b) sb.append(p.getFileName()).append(' ').append(Files.size(p)).append('\n');
        for (String dir : new String[]{"src/main/res", "src/main/assets"}) {
            Path d = base.resolve(dir);
            if (!Files.isDirectory(d)) continue;
            try (Stream<Path> s = Files.walk(d)) {
                for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    sb.append(base.relativize(p)).append(' ').append(Files.size(p)).append(' ').append(Files.getLastModifiedTime(p).toMillis()).append('\n');
            }
        }
        Path m = base.resolve("src/main/AndroidManifest.xml");
        sb.append(Files.getLastModifiedTime(m).toMillis()).append('\n');
        // Changing this program's own source also changes the stamp, so an edit to the preparation
        // logic forces a full rerun.
        sb.append(Files.getLastModifiedTime(base.resolve("build/Prepare.java")).toMillis());
        return sb.toString();
    }

    // ---------------------------------------------------------------- sources

    static void copySources(boolean whole) throws IOException {
        Path out = target.resolve("generated-sources/app");
        // The output tree is rebuilt from nothing on each run, so a file deleted from the sources
        // or newly listed in excluded.txt disappears from the build.
        deleteTree(out);
        Set<String> excluded = new HashSet<>();
        Path list = base.resolve("build/excluded.txt");
        if (!whole && Files.exists(list)) {
            for (String l : Files.readAllLines(list)) {
                l = l.trim();
                // Blank lines and lines starting with "#" are ignored. Each remaining entry must
                // equal a path relative to src/main/java, written as the platform's Path.toString
                // gives it.
                if (!l.isEmpty() && !l.startsWith("#")) excluded.add(l);
            }
        }
        int n = 0;
        for (String root : new String[]{"src/main/java", "stubs"}) {
            Path r = base.resolve(root);
            if (!Files.isDirectory(r)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(r)) {
                files = s.filter(p -> p.toString().endsWith(".java") || p.toString().endsWith(".kt")).collect(Collectors.toList());
            }
            for (Path f : files) {
                String rel = r.relativize(f).toString();
                // Exclusion applies only to src/main/java; stubs files are never filtered.
                if (root.equals("src/main/java") && excluded.contains(rel)) continue;
                Path dest = out.resolve(rel);
                // src/main/java is walked before stubs, so a stub at the same relative path as a
                // copied source is skipped. A stub therefore fills in only for a file that is
                // absent or excluded.
                if (Files.exists(dest)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest);
                n++;
            }
        }
        System.out.println("Prepare: " + n + " source files in the build" + (whole ? " (whole tree)" : ", " + excluded.size() + " first-commit files still out"));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    // ---------------------------------------------------------------- AARs

    static void unpack(List<Path> aars, Path classesDir, Map<String, Set<String>> packages, List<Path> resDirs) throws IOException {
        Files.createDirectories(classesDir);
        Path resRoot = target.resolve("aar-res");
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            try (ZipFile z = new ZipFile(aar.toFile())) {
                // The package is read with a plain regex over the manifest text. Without a match
                // pkg stays null, and the AAR's R.txt is then ignored.
                String pkg = null;
                ZipEntry manifest = z.getEntry("AndroidManifest.xml");
                if (manifest != null) {
                    String text = new String(z.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                    if (m.find()) pkg = m.group(1);
                }
                boolean hasRes = false;
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // Jars are extracted straight into the shared classes dir. When AARs
                        // overlap, the last one in list order wins.
                        unzipJar(z.getInputStream(e), classesDir);
                    } else if (resDirs != null && n.startsWith("assets/")) {
                        // an AAR's assets go into the app's assets, as the Android build merges them
                        Path dest = target.resolve("merged-assets").resolve(n.substring("assets/".length()));
                        Files.createDirectories(dest.getParent());
                        Files.copy(z.getInputStream(e), dest, StandardCopyOption.REPLACE_EXISTING);
                    } else if (resDirs != null && n.startsWith("res/")) {
                        hasRes = true;
                        // Each AAR's res is copied under aar-res/<name>, because rewriteRes edits
                        // these copies in place and the AAR itself must stay untouched.
                        Path dest = resRoot.resolve(name).resolve(n);
                        Files.createDirectories(dest.getParent());
                        Files.copy(z.getInputStream(e), dest, StandardCopyOption.REPLACE_EXISTING);
                    } else if (packages != null && n.equals("R.txt") && pkg != null) {
                        // Entries are keyed by package, so two AARs with the same package merge
                        // their symbol names into one set.
                        Set<String> names = packages.computeIfAbsent(pkg, k -> new LinkedHashSet<>());
                        for (String line : new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                            String[] parts = line.trim().split(" ");
                            // An R.txt line such as "int attr colorPrimary 0x7f040000" becomes
                            // "attr colorPrimary". These are the same "class name" keys that
                            // writeR builds from aapt's output.
                            if (parts.length >= 3) names.add(parts[1] + " " + parts[2]);
                        }
                    }
                }
                // the old support libraries' res clash with androidx's (same attrs, other formats): androidx's stand
                if (hasRes && !name.startsWith("com.android.support.")) resDirs.add(resRoot.resolve(name).resolve("res"));
            }
        }
    }

    static void unzipJar(InputStream in, Path dir) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Since && binds tighter than ||, META-INF entries are dropped unless they are service
            // files or .kotlin_module files; directories are always skipped.
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") && !n.endsWith(".kotlin_module")) continue;
            Path dest = dir.resolve(n);
            Files.createDirectories(dest.getParent());
            // Copying from the ZipInputStream reads only up to the end of the current entry, so
            // each call writes exactly one file.
            Files.copy(z, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // ---------------------------------------------------------------- resources

    static Set<String> frameworkAttrs() throws IOException, InterruptedException {
        // stderr is merged into stdout, so reading the single stream to its end cannot stall on a
        // full error pipe.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Matcher m = Pattern.compile(" android:attr/(\\w+):").matcher("");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // From a dump line that contains " android:attr/textSize:", the name textSize is
            // collected.
            for (String l; (l = r.readLine()) != null; ) if (m.reset(l).find()) attrs.add(m.group(1));
        }
        p.waitFor();
        return attrs;
    }

    /**
     * Matches the trailing API qualifier of a res dir: "values-v31" gives 31, while "values-night"
     * has none.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");

    /** Rewrites a copy of an AAR's res so that aapt 1 (API 29) links it. */
    static void rewriteRes(Path res, Set<String> attrs) throws IOException {
        Map<String, String> macros = new HashMap<>();
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        for (Path d : dirs) {
            Matcher v = VERSION_QUALIFIER.matcher(d.getFileName().toString());
            // Whole dirs qualified for API 30 or above are deleted, before the file list below is
            // taken.
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) deleteTree(d);
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Pattern macro = Pattern.compile("<macro name=\"(\\w+)\">([^<]*)</macro>");
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Pattern styleable = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL);
        Pattern androidAttr = Pattern.compile("\\s*<attr\\b[^>]*?name=\"android:(\\w+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
        Pattern percent = Pattern.compile("<dimen name=\"(\\w+)\">[-\\d.]+%</dimen>");
        Set<String> fractions = new HashSet<>();
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = percent.matcher(Files.readString(f));
            while (m.find()) fractions.add(m.group(1));
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            String s = Files.readString(f), o = s;
            for (Map.Entry<String, String> e : macros.entrySet()) s = s.replace("@macro/" + e.getKey(), e.getValue());
            // The following < or " limits the match to the whole name: "@dimen/w\"" becomes
            // "@fraction/w\"", while "@dimen/wide" is left alone.
            for (String fr : fractions) s = s.replace("@dimen/" + fr + "<", "@fraction/" + fr + "<").replace("@dimen/" + fr + "\"", "@fraction/" + fr + "\"");
            if (dir.startsWith("values")) {
                s = s.replaceAll("<macro name=\"\\w+\">[^<]*</macro>", "");
                // An <id name="x"/> element is rewritten to the <item type="id" name="x"/> form.
                s = s.replaceAll("<id name=\"(\\w+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"(\\w+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<dimen name=\"(\\w+)\">([-\\d.]+%)</dimen>", "<item name=\"$1\" type=\"fraction\">$2</item>");
                Matcher m = styleable.matcher(s);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    Matcher a = androidAttr.matcher(m.group());
                    StringBuilder inner = new StringBuilder();
                    while (a.find()) {
                        // Inside each declare-styleable, an android: attr the framework knows is
                        // reduced to a bare reference, and any format or enum body is dropped. One
                        // the framework lacks is removed entirely.
                        a.appendReplacement(inner, attrs.contains(a.group(1)) ? Matcher.quoteReplacement("\n        <attr name=\"android:" + a.group(1) + "\"/>") : "");
                    }
                    a.appendTail(inner);
                    m.appendReplacement(sb, Matcher.quoteReplacement(inner.toString()));
                }
                m.appendTail(sb);
                s = sb.toString();
                // attributes in styles that API 29 doesn't know
                Matcher it = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>").matcher(s);
                sb = new StringBuilder();
                while (it.find()) it.appendReplacement(sb, attrs.contains(it.group(1)) ? Matcher.quoteReplacement(it.group()) : "");
                it.appendTail(sb);
                s = sb.toString();
            } else {
                // References become declarations, so an id that these files use but nothing
                // declares is created instead of failing to resolve; "@+id/" is unaffected.
                s = s.replaceAll("@id/", "@+id/");
                Matcher it = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(s);
                StringBuilder sb = new StringBuilder();
                while (it.find()) it.appendReplacement(sb, attrs.contains(it.group(1)) ? Matcher.quoteReplacement(it.group()) : "");
                it.appendTail(sb);
                s = sb.toString();
            }
            // A file is written only when some rewrite changed it.
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    static void link(List<Path> aarRes, Map<String, Set<String>> packages) throws Exception {
        Set<String> attrs = frameworkAttrs();
        // The framework attr set is dumped once and shared by every AAR's rewrite.
        for (Path r : aarRes) rewriteRes(r, attrs);
        Path symbols = target.resolve("symbols");
        deleteTree(symbols);
        Files.createDirectories(symbols);
        deleteTree(target.resolve("aapt-gen"));
        Files.createDirectories(target.resolve("aapt-gen"));
        // -J needs the aapt-gen dir, and --output-text-symbols writes the R.txt into symbols that
        // writeR reads afterwards.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-F", target.resolve("resources.ap_").toString(),
                "-m", "-J", target.resolve("aapt-gen").toString(), "--output-text-symbols", symbols.toString()));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        // The app's res comes first on the command line, followed by the AAR res dirs in unpack
        // order.
        for (Path r : aarRes) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = base.resolve("src/main/assets");
        Path merged = target.resolve("merged-assets");
        if (Files.isDirectory(assets)) {
            try (Stream<Path> s = Files.walk(assets)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path dest = merged.resolve(assets.relativize(f).toString());
                    Files.createDirectories(dest.getParent());
                    // App assets are copied over the AARs' merged assets with REPLACE_EXISTING, so
                    // at the same path the app's file replaces the AAR's.
                    Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if (Files.isDirectory(merged)) { cmd.add("-A"); cmd.add(merged.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to this console, and a non-zero exit stops the step before writeR
        // runs.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeR(symbols.resolve("R.txt"), packages);
    }

    static void writeR(Path rTxt, Map<String, Set<String>> packages) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        Map<String, String> types = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // The limit of 4 keeps an int[] value such as "{ 0x01010098, 0x7f040001 }" whole in
            // the last part, spaces included.
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) continue;
            String key = parts[1] + " " + parts[2];
            values.put(key, parts[3]);
            types.put(key, parts[0]);
        }
        // aapt 1 (API 29) drops android:lStar (API 31) from ColorStateListItem; androidx.core reads it, so it goes
        // back into the array with its real id, in sorted place, and the indices after it move up by one
        String arrayKey = "styleable ColorStateListItem";
        if (values.containsKey(arrayKey) && !values.containsKey(arrayKey + "_android_lStar")) {
            List<Integer> ids = new ArrayList<>();
            for (String s : values.get(arrayKey).replaceAll("[{} ]", "").split(",")) if (!s.isEmpty()) ids.add(Integer.decode(s));
            int lStar = 0x01010647, pos = 0;
            while (pos < ids.size() && Integer.compareUnsigned(ids.get(pos), lStar) < 0) pos++;
            ids.add(pos, lStar);
            values.put(arrayKey, ids.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", ", "{ ", " }")));
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey().startsWith(arrayKey + "_") && Integer.parseInt(e.getValue()) >= pos)
                    e.setValue(String.valueOf(Integer.parseInt(e.getValue()) + 1));
            }
            // The check above on this key keeps the insert from happening twice.
            values.put(arrayKey + "_android_lStar", String.valueOf(pos));
            types.put(arrayKey + "_android_lStar", "int");
        }
        Path out = target.resolve("generated-sources/r");
        deleteTree(out);
        // The app's R holds every symbol as final constants.
        writeRClass(out, "com.bupos", values.keySet(), values, types, true);
        for (Map.Entry<String, Set<String>> e : packages.entrySet()) {
            if (e.getKey().equals("com.bupos")) continue;
            // Every other package gets non-final fields for only the names from its own R.txt,
            // with values from the same aapt table, so ids agree across all R classes. com.bupos
            // is skipped so that its full final R is not overwritten.
            writeRClass(out, e.getKey(), e.getValue(), values, types, false);
        }
        // the build's constants that the code reads: the flavour it is built as and its version name
        String version = Files.readString(base.resolve("src/main/AndroidManifest.xml")).replaceAll("(?s).*android:versionName=\"([^\"]*)\".*", "$1");
        for (String pkg : List.of("com.bupos", "com.fenmeria")) {
            Path f = out.resolve(pkg.replace('.', '/')).resolve("BuildConfig.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, "package " + pkg + ";\n\npublic final class BuildConfig {\n"
                    + "    public static final String FLAVOR = \"buposPlay\";\n"
                    + "    public static final String VERSION_NAME_WITH_POSTFIX = \"" + version + "\";\n}\n");
        }
    }

    static void writeRClass(Path out, String pkg, Collection<String> names, Map<String, String> values,
                            Map<String, String> types, boolean isFinal) throws IOException {
        // A TreeMap orders the nested classes by type name, while fields keep the order of the
        // names given.
        Map<String, StringBuilder> byType = new TreeMap<>();
        for (String key : names) {
            String v = values.get(key);
            // Names that aapt's output lacks, such as symbols removed by rewriteRes, are left out.
            if (v == null) continue;
            String[] k = key.split(" ");
            String t = types.get(key);
            StringBuilder sb = byType.computeIfAbsent(k[0], x -> new StringBuilder());
            sb.append("    public static ").append(isFinal ? "final " : "").append(t).append(' ').append(k[1]).append(" = ")
              .append(t.equals("int[]") ? "new int[]" + v : v).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\n/** Generated by build/Prepare.java from aapt's symbols. */\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : byType.entrySet())
            src.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        src.append("}\n");
        Path f = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src.toString());
    }
}
