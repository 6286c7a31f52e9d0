#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (pom.xml, exec-maven-plugin).

1. Lays out the sources to compile in target/generated-sources/app: every file of
   src/main/java and stubs/libs, less those named in build-tools/excluded.txt (symlinks).
2. Unzips the aars that maven-dependency-plugin copied to target/aars: their classes.jar
   and libs/*.jar into target/classes (test-only aars into target/test-classes).
3. Runs Debian's aapt over src/main/res and the aars' res/ (patched for aapt 1) and packs
   src/main/assets, writing the app's R, the resources .ap_ that Robolectric loads, and R.txt.
4. Writes each library's R class from its R.txt with the merged values.
usage: prepare.py <basedir> <targetdir> <framework-res.apk>
"""
import os, re, shutil, subprocess, sys, zipfile

base, target, framework = sys.argv[1:4]
aars = os.path.join(target, "aars")
app_src = os.path.join(target, "generated-sources", "app")
gen = os.path.join(target, "generated-sources", "aapt")


def excluded():
    path = os.path.join(base, "build-tools", "excluded.txt")
    names = set()
    for line in open(path, encoding="utf-8"):
        line = line.split("#", 1)[0].strip()
        if line:
            names.add(line)
    return names


def lay_out_sources():
    shutil.rmtree(app_src, ignore_errors=True)
    skip = excluded()
    for root in (os.path.join(base, "src", "main", "java"), os.path.join(base, "stubs", "libs")):
        for folder, _, files in os.walk(root):
            for name in files:
                src = os.path.join(folder, name)
                rel = os.path.relpath(src, root)
                if rel in skip:
                    continue
                dst = os.path.join(app_src, rel)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                os.symlink(src, dst)


def unzip_jars(aar, into):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as classes:
                    for member in classes.namelist():
                        if member.startswith("META-INF/") or member.endswith("module-info.class"):
                            continue
                        classes.extract(member, into)


def explode(aar, name):
    out = os.path.join(aars, "exploded", name)
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry.startswith("res/") or entry in ("R.txt", "AndroidManifest.xml"):
                z.extract(entry, out)
    return out


ID_REF = re.compile(r"@(?:\+)?id/([A-Za-z0-9_.]+)")


def patch_res(res, ids):
    """aapt 1 rejects a few aapt2 habits in library resources: mend them in the copy."""
    for folder, _, files in os.walk(res):
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(folder, name)
            text = open(path, encoding="utf-8").read()
            ids.update(ID_REF.findall(text))
            new = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
            new = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', new)
            new = re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", new)
            new = re.sub(r"<attr format=\"[^\"]*\"\s+(name=\"android:[^\"]+\")", r"<attr \1", new)
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


def package_of(manifest):
    m = re.search(r"package=\"([^\"]+)\"", open(manifest, encoding="utf-8").read())
    return m.group(1) if m else None


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { a, b }'."""
    table = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_library_r(package, entries, merged):
    by_type = {}
    for (kind, name), (jtype, value) in entries.items():
        jtype, value = merged.get((kind, name), (jtype, value))
        by_type.setdefault(kind, []).append((name, jtype, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(by_type):
        lines.append("  public static final class %s {" % kind)
        for name, jtype, value in sorted(by_type[kind]):
            if jtype == "int[]":
                value = "new int[] " + value
            lines.append("    public static %s %s = %s;" % (jtype, name, value))
        lines.append("  }")
    lines.append("}")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w", encoding="utf-8").write("\n".join(lines) + "\n")


def main():
    lay_out_sources()
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    main_aars = sorted(os.listdir(os.path.join(aars, "main")))
    libraries = []
    for name in sorted(os.listdir(os.path.join(aars, "all"))):
        aar = os.path.join(aars, "all", name)
        if name in main_aars:
            unzip_jars(aar, classes)
            libraries.append(explode(aar, name[:-4]))
        else:
            unzip_jars(aar, test_classes)

    ids = set()
    res_dirs = [os.path.join(base, "src", "main", "res")]
    for lib in libraries:
        res = os.path.join(lib, "res")
        if os.path.isdir(res):
            patch_res(res, ids)
            res_dirs.append(res)
    id_values = os.path.join(aars, "ids", "res", "values")
    os.makedirs(id_values, exist_ok=True)
    with open(os.path.join(id_values, "ids.xml"), "w", encoding="utf-8") as out:
        out.write("<resources>\n")
        for name in sorted(ids):
            out.write('  <item type="id" name="%s"/>\n' % name)
        out.write("</resources>\n")
    res_dirs.append(os.path.dirname(id_values))

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    symbols = os.path.join(target, "aapt-symbols")
    os.makedirs(symbols, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
               "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", framework,
               "-J", gen, "-F", os.path.join(target, "resources.ap_"), "--output-text-symbols", symbols]
    for res in res_dirs:
        command += ["-S", res]
    command += ["-A", os.path.join(base, "src", "main", "assets")]
    subprocess.run(command, check=True)

    merged = read_symbols(os.path.join(symbols, "R.txt"))
    app = package_of(os.path.join(base, "src", "main", "AndroidManifest.xml"))
    per_package = {}
    for lib in libraries:
        r_txt, manifest = os.path.join(lib, "R.txt"), os.path.join(lib, "AndroidManifest.xml")
        if os.path.isfile(r_txt) and os.path.isfile(manifest):
            package = package_of(manifest)
            if package and package != app:
                per_package.setdefault(package, {}).update(read_symbols(r_txt))
    for package, entries in per_package.items():
        if entries:
            write_library_r(package, entries, merged)


main()
