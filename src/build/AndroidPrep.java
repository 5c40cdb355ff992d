import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Run by Maven (exec-maven-plugin, generate-sources) as a single-file Java program.
 * 1. unpacks every AAR copied to aarFiles/ into aarDir/NAME/;
 * 2. extracts each AAR's classes.jar and libs/*.jar into classes/ (javac, kotlinc, surefire see it);
 * 3. runs aapt: R.java for the app and for every AAR package (--extra-packages), plus the
 *    resource apk that Robolectric loads in binary resources mode.
 * Steps are skipped when their outputs are newer than their inputs.
 * Arguments (key=value): aarFiles aarDir classes manifest res framework rDir apk [aapt] [rPackage] [assets].
 */
public class AndroidPrep {
    private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (String a : args) {
            int i = a.indexOf('=');
            o.put(a.substring(0, i), a.substring(i + 1));
        }
        Path aarFiles = Path.of(o.get("aarFiles"));
        Path aarDir = Path.of(o.get("aarDir"));
        Path classes = Path.of(o.get("classes"));
        Path rDir = Path.of(o.get("rDir"));
        Path apk = Path.of(o.get("apk"));
        Path manifest = Path.of(o.get("manifest"));
        Path res = Path.of(o.get("res"));

        List<Path> aars;
        try (Stream<Path> s = Files.list(aarFiles)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<String> libRes = new ArrayList<>();
        TreeSet<String> packages = new TreeSet<>();
        Path assets = o.containsKey("assets") ? Path.of(o.get("assets")) : null;
        long newestInput = Math.max(Math.max(newest(manifest), newest(res)), assets == null ? 0 : newest(assets));
        // target/classes may have been wiped without target/aar: then extract everything again
        Path marker = classes.resolve(".aar-classes");
        boolean extractAll = !Files.exists(marker);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = aarDir.resolve(name);
            Path stamp = aarDir.resolve(name + ".stamp");
            if (extractAll || !Files.exists(stamp)
                    || Files.getLastModifiedTime(stamp).toMillis() < Files.getLastModifiedTime(aar).toMillis()) {
                deleteTree(dir);
                unzip(Files.newInputStream(aar), dir, null);
                fixValuesForAapt1(dir.resolve("res"));
                try (Stream<Path> jars = Files.walk(dir)) {
                    for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                        String rel = dir.relativize(jar).toString().replace('\\', '/');
                        if (rel.equals("classes.jar") || rel.startsWith("libs/")) {
                            unzip(Files.newInputStream(jar), classes, AndroidPrep::isClassPathEntry);
                        }
                    }
                }
                Files.write(stamp, new byte[0]);
            }
            newestInput = Math.max(newestInput, Files.getLastModifiedTime(stamp).toMillis());
            Path libManifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(libManifest)) {
                Matcher m = PACKAGE.matcher(Files.readString(libManifest));
                if (m.find()) packages.add(m.group(1));
            }
            Path r = dir.resolve("res");
            if (Files.isDirectory(r) && newest(r) > 0) libRes.add(r.toString());
        }
        Files.createDirectories(classes);
        if (extractAll) Files.write(marker, new byte[0]);
        Matcher app = PACKAGE.matcher(Files.readString(manifest));
        if (app.find()) packages.remove(app.group(1));

        if (Files.exists(apk) && Files.isDirectory(rDir)
                && Files.getLastModifiedTime(apk).toMillis() >= newestInput) {
            System.out.println("[AndroidPrep] R.java and " + apk.getFileName() + " are up to date");
            return;
        }
        deleteTree(rDir);
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of(o.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay",
                "-M", manifest.toString(),
                "-I", o.get("framework"),
                "-S", res.toString()));
        for (String r : libRes) {
            cmd.add("-S");
            cmd.add(r);
        }
        if (assets != null && Files.isDirectory(assets)) { // the app's assets (help page, css) go into the apk
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        if (o.containsKey("rPackage")) { // R package differs from the manifest package
            cmd.add("--custom-package");
            cmd.add(o.get("rPackage"));
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", apk.toString()));
        System.out.println("[AndroidPrep] " + String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            Files.deleteIfExists(apk);
            throw new IllegalStateException("aapt failed with exit code " + rc);
        }
    }

    private static final Pattern AAPT2_ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");

    /** aapt (v1) rejects aapt2's {@code <id name="x"/>} shorthand; rewrite it to {@code <item type="id" .../>}. */
    private static void fixValuesForAapt1(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path x : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(x);
                String fixed = AAPT2_ID.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(text)) Files.writeString(x, fixed);
            }
        }
    }

    /** Keep class files and Kotlin metadata; drop manifests, signatures and multi-release/module entries. */
    private static boolean isClassPathEntry(String name) {
        return !name.equals("META-INF/MANIFEST.MF") && !name.startsWith("META-INF/versions/")
                && !name.endsWith("module-info.class") && !name.matches("META-INF/[^/]+\\.(SF|RSA|DSA)");
    }

    interface Filter {
        boolean keep(String name);
    }

    private static void unzip(InputStream in, Path dest, Filter filter) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (filter != null && !filter.keep(e.getName())) continue;
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static long newest(Path p) throws IOException {
        if (!Files.exists(p)) return 0;
        try (Stream<Path> s = Files.walk(p)) {
            return s.filter(Files::isRegularFile).map(AndroidPrep::mtime).max(Long::compare).orElse(0L);
        }
    }

    private static long mtime(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
