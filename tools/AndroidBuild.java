/*
 * Turns Android library archives and resources into inputs that a plain JVM build and Robolectric
 * can use, driven by an external aapt2 binary. `main` fills the shared `arg` map first, since
 * every other method reads its paths from it. Scanning library values files fills `libraryIds`,
 * and `libraryRClasses` reads that set later. It needs the R.txt that the final link writes.
 * Expensive outputs (extracted AARs, library flat zips, the extra framework apk) are cached under
 * `out` by their existence alone, so they are reused without being checked against their sources.
 */
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android step of the Maven build, JDK only (run as `java tools/AndroidBuild.java key=value ...`):
 * unzips the AARs and puts their classes into the classes dir, compiles and links the resources with
 * aapt2 (app R.java and one R.java per library package), and writes Robolectric's test_config.properties.
 */
public class AndroidBuild {
    /**
     * Command-line options split at the first '=', so "k=a=b" maps k to "a=b". A repeated key
     * keeps its last value.
     */
    static Map<String, String> arg = new HashMap<>();
    static Path out;
    /**
     * "id name" keys for every enum or flag name found in library values files; main fills it
     * before libraryRClasses uses it to keep those ids out of the ownPackages classes.
     */
    static Set<String> libraryIds = new HashSet<>();

    public static void main(String[] args) throws Exception {
        // An argument without '=' makes indexOf return -1, so substring throws and the build
        // stops.
        for (String a : args) { int i = a.indexOf('='); arg.put(a.substring(0, i), a.substring(i + 1)); }
        out = Files.createDirectories(Paths.get(arg.get("out")));
        Path classes = Files.createDirectories(Paths.get(arg.get("classes")));
        List<Path> aarDirs = new ArrayList<>();
        try (Stream<Path> s = Files.list(Paths.get(arg.get("aars")))) {
            for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                // An archive "foo.aar" is extracted to out/aar/foo.
                Path dir = out.resolve("aar").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
                // The marker is created only after the archive and its jars are fully unpacked, so
                // an interrupted run unpacks that AAR again next time.
                if (!Files.exists(dir.resolve(".done2"))) {
                    unzip(Files.newInputStream(aar), dir, n -> true);
                    List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
                    if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> l = Files.list(dir.resolve("libs"))) { l.forEach(jars::add); }
                    // Since && binds tighter than ||, this keeps entries outside META-INF except
                    // module-info.class, plus every .kotlin_module even inside META-INF. Jars are
                    // copied with REPLACE_EXISTING, so a later jar overwrites a same-named class
                    // from an earlier one.
                    for (Path j : jars) if (Files.exists(j)) unzip(Files.newInputStream(j), classes,
                            n -> !n.startsWith("META-INF/") && !n.endsWith("module-info.class") || n.endsWith(".kotlin_module")); // .kotlin_module: lets kotlinc find top-level functions
                    Files.createFile(dir.resolve(".done2"));
                }
                aarDirs.add(dir);
            }
        }
        // library resources, with Material's macros expanded
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>"), enumOrFlag = Pattern.compile("<(?:enum|flag) name=\"([^\"]+)\"");
        // Only files under values* folders (values, values-v21, ...) are read. Macros from all
        // libraries share one map, so a later library's macro replaces an earlier one of the same
        // name.
        for (Path d : aarDirs) for (Path f : files(d.resolve("res"))) if (f.getParent().getFileName().toString().startsWith("values")) {
            String x = Files.readString(f);
            Matcher m = macro.matcher(x);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            for (m = enumOrFlag.matcher(x); m.find(); ) libraryIds.add("id " + m.group(1)); // aapt2 makes ids of them
        }
        Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        List<String> overlays = new ArrayList<>();
        for (Path d : aarDirs) {
            List<Path> res = files(d.resolve("res"));
            if (res.isEmpty()) continue;
            String lib = d.getFileName().toString();
            // A library's compiled zip, once present, is reused as is and its res is not copied
            // again.
            Path zip = out.resolve("flat").resolve(lib + ".zip");
            if (!Files.exists(zip)) {
                Path copy = out.resolve("res").resolve(lib);
                for (Path f : res) {
                    Path t = copy.resolve(d.resolve("res").relativize(f).toString());
                    Files.createDirectories(t.getParent());
                    // Non-XML resources such as images are copied byte for byte.
                    if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
                    // Macro definitions are removed from the copy. Each @macro/name is replaced by
                    // its body, quoted so '$' or '\' stay literal; an unknown name is left
                    // unchanged.
                    String x = macro.matcher(Files.readString(f)).replaceAll("");
                    Files.writeString(t, macroRef.matcher(x).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group()))));
                }
                Files.createDirectories(zip.getParent());
                aapt2("compile", "--dir", copy.toString(), "-o", zip.toString());
            }
            overlays.add(zip.toString());
        }
        Path extra = androidExtra();
        // app manifest with <uses-sdk>, then compile and link the app's resources
        Path manifest = out.resolve("AndroidManifest.xml");
        String mf = Files.readString(Paths.get(arg.get("manifest")));
        Matcher open = Pattern.compile("<manifest[^>]*>").matcher(mf);
        if (!open.find()) throw new IllegalStateException("no <manifest> in " + arg.get("manifest"));
        // Inserts <uses-sdk> right after the first <manifest ...> opening tag, e.g. "<manifest
        // package=\"a.b\">" is followed by a new line holding uses-sdk with minSdk and targetSdk.
        Files.writeString(manifest, mf.substring(0, open.end()) + "\n    <uses-sdk android:minSdkVersion=\"" + arg.get("minSdk")
                + "\" android:targetSdkVersion=\"" + arg.get("targetSdk") + "\"/>" + mf.substring(open.end()));
        String appPackage = attr(mf, "package");
        Path appRes = out.resolve("app-res.zip");
        // Unlike the library zips, the app's compiled resources are rebuilt on every run.
        Files.deleteIfExists(appRes);
        aapt2("compile", "--dir", arg.get("res"), "-o", appRes.toString());
        Path gen = Paths.get(arg.get("gen")), apk = out.resolve("resources.ap_"), rTxt = out.resolve("R.txt");
        Files.createDirectories(gen);
        List<String> link = new ArrayList<>(List.of("link", "-o", apk.toString(), "--manifest", manifest.toString(),
                "-I", arg.get("framework"), "-I", extra.toString(), "--auto-add-overlay", "--java", gen.toString(),
                "--output-text-symbols", rTxt.toString()));
        // Library overlays come first and the app's res comes last, so the app's values override
        // the libraries' for the same resource.
        for (String o : overlays) { link.add("-R"); link.add(o); }
        link.add("-R"); link.add(appRes.toString());
        Path assets = Paths.get(arg.get("assets"));
        if (Files.isDirectory(assets)) { link.add("-A"); link.add(assets.toString()); }
        aapt2(link.toArray(new String[0]));
        // Must follow the link, which writes the R.txt it reads.
        libraryRClasses(aarDirs, appPackage, rTxt, gen);
        // Robolectric's view of the build
        Path cfg = Paths.get(arg.get("testClasses"), "com", "android", "tools", "test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties p = new Properties();
        p.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        p.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
        p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        p.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(cfg)) { p.store(w, null); }
    }

    /**
     * One R.java per library package, holding the symbols of its R.txt with the values of the app's final R.txt;
     * the packages of `ownPackages` (code of this project in other packages) get the symbols of the app's own res.
     */
    static void libraryRClasses(List<Path> aarDirs, String appPackage, Path rTxt, Path gen) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        // An R.txt line such as "int attr foo 0x7f010000" splits into value type, resource type,
        // name and value. It is keyed "attr foo" and the whole line is kept, in file order.
        for (String l : Files.readAllLines(rTxt)) { String[] f = l.split(" ", 4); values.put(f[1] + " " + f[2], l); }
        // Sorted maps and sets make the generated classes come out in a fixed order from run to
        // run.
        Map<String, TreeMap<String, TreeSet<String>>> byPackage = new TreeMap<>();
        Set<String> librarySymbols = new HashSet<>(libraryIds);
        int missing = 0;
        for (Path d : aarDirs) {
            Path r = d.resolve("R.txt");
            if (!Files.exists(r) || Files.size(r) == 0) continue;
            String pkg = attr(Files.readString(d.resolve("AndroidManifest.xml")), "package");
            for (String l : Files.readAllLines(r)) {
                String[] f = l.split(" ", 4);
                if (f.length < 3) continue;
                librarySymbols.add(f[1] + " " + f[2]);
                String v = values.get(f[1] + " " + f[2]);
                // A library symbol that the final link did not produce is counted and left out.
                if (v == null) { missing++; continue; }
                // No class is written for a library in the app's own package, because aapt2's
                // --java output already holds that R.
                if (!pkg.equals(appPackage)) byPackage.computeIfAbsent(pkg, k -> new TreeMap<>()).computeIfAbsent(f[1], k -> new TreeSet<>()).add(v);
            }
        }
        // A comma list such as "a.b, c.d" gives "a.b" and "c.d" after trimming. The default ""
        // splits to one blank entry and yields nothing. Each package gets every linked symbol that
        // no library declared.
        for (String pkg : arg.getOrDefault("ownPackages", "").split(",")) {
            if (pkg.isBlank()) continue;
            for (Map.Entry<String, String> e : values.entrySet()) if (!librarySymbols.contains(e.getKey()))
                byPackage.computeIfAbsent(pkg.trim(), k -> new TreeMap<>()).computeIfAbsent(e.getKey().split(" ")[0], k -> new TreeSet<>()).add(e.getValue());
        }
        for (Map.Entry<String, TreeMap<String, TreeSet<String>>> e : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String l : t.getValue()) {
                    String[] f = l.split(" ", 4);
                    // A line "int[] styleable Foo { 0x1, 0x2 }" becomes "public static final int[]
                    // Foo = {0x1, 0x2};".
                    sb.append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ")
                            .append(f[3].replace("{ ", "{").replace(" }", "}")).append(";\n");
                }
                sb.append("  }\n");
            }
            Path file = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.append("}\n").toString());
        }
        if (missing > 0) System.out.println("AndroidBuild: " + missing + " library R.txt symbols not in the linked resources were left out");
    }

    /** A package "android" declaring the public attrs and colors of android-all that the API 29 framework-res.apk lacks. */
    static Path androidExtra() throws Exception {
        // Built once; a later run returns the existing apk.
        Path apk = out.resolve("android-extra").resolve("android-extra.apk");
        if (Files.exists(apk)) return apk;
        Set<String> known = new HashSet<>();
        // Collects "type/name" from each "resource 0x... attr/foo" line of the framework dump,
        // giving "attr/foo".
        Matcher m = Pattern.compile("resource 0x\\w+ (\\w+/\\S+)").matcher(capture(arg.get("aapt2"), "dump", "resources", arg.get("framework")));
        while (m.find()) known.add(m.group(1));
        StringBuilder values = new StringBuilder("<resources>\n");
        // The null parent makes android.R load from the android-all jar, not from this tool's
        // classpath.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{Paths.get(arg.get("androidAll")).toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color")) {
                for (Field f : cl.loadClass("android.R$" + type).getFields()) {
                    int id = f.getInt(null);
                    // (id >>> 16 & 0xff) is the type byte: 0x01010000 gives 0x01 and is kept,
                    // while 0x01ff0000 gives 0xff and is skipped.
                    if (known.contains(type + "/" + f.getName()) || (id >>> 16 & 0xff) >= 0x20) continue; // staged ids skipped
                    // Each entry keeps its exact android-all id through <public>, with an attr
                    // that has no format or a color of #ff000000.
                    values.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, f.getName(), id));
                    values.append(type.equals("attr") ? "  <attr name=\"" + f.getName() + "\"/>\n" : "  <color name=\"" + f.getName() + "\">#ff000000</color>\n");
                }
            }
        }
        Path dir = out.resolve("android-extra"), v = dir.resolve("res/values/values.xml"), mf = dir.resolve("AndroidManifest.xml");
        Files.createDirectories(v.getParent());
        Files.writeString(v, values.append("</resources>\n").toString());
        Files.writeString(mf, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        aapt2("compile", "--dir", dir.resolve("res").toString(), "-o", dir.resolve("res.zip").toString());
        // -x links under package id 0x01, the package byte of the ids copied above.
        aapt2("link", "-x", "-o", apk.toString(), "--manifest", mf.toString(), dir.resolve("res.zip").toString());
        return apk;
    }

    static String attr(String xml, String name) {
        // The leading \s makes "android:package=" not match "package=". The first match wins, and
        // a missing attribute throws even for a library manifest.
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]+)\"").matcher(xml);
        if (!m.find()) throw new IllegalStateException("no " + name + "= in manifest");
        return m.group(1);
    }

    static List<Path> files(Path dir) throws IOException {
        // A missing res or directory gives an empty list, so an AAR without res is skipped.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    static void unzip(InputStream in, Path to, java.util.function.Predicate<String> take) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || !take.test(e.getName())) continue;
                // An entry whose normalized path leaves the target, such as "../a.class", is
                // skipped.
                Path t = to.resolve(e.getName()).normalize();
                if (!t.startsWith(to)) continue;
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void aapt2(String... a) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(arg.get("aapt2")));
        cmd.addAll(List.of(a));
        // inheritIO sends aapt2's output to the build log; a non-zero exit stops the build with
        // the subcommand's name.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt2 " + a[0] + " failed");
    }

    static String capture(String... cmd) throws Exception {
        // stderr is merged and all output is read before waitFor, so a long dump cannot block on a
        // full pipe; bytes are decoded with the platform charset.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String s = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(cmd[0] + " failed");
        return s;
    }
}
