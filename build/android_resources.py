#!/usr/bin/env python3
"""The Android build's resource step, for Maven: unpacks the AARs that maven-dependency-plugin
copied into target/aar/{main,test}, links the app's resources with theirs by Debian's aapt
(against /usr/share/android-framework-res/framework-res.apk), writes R for the app and for each
library package, BuildConfig and BR, and puts the AARs' classes on the class path.

Usage: android_resources.py <project dir> <target dir>
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"


def unpack(aar, into):
    if os.path.isdir(into):
        return
    tmp = into + ".tmp"
    shutil.rmtree(tmp, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(tmp)
    res = os.path.join(tmp, "res")
    for folder, _, files in os.walk(res):
        values = os.path.basename(folder).startswith("values")
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(folder, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if values:
                # aapt v1 reads neither <id name=…/> nor a format on a framework attr in a styleable.
                text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
                text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)
    os.rename(tmp, into)


def extract_classes(unpacked, into):
    jars = [os.path.join(unpacked, "classes.jar")]
    libs = os.path.join(unpacked, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if not os.path.isfile(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.endswith(".class") and not entry.startswith("META-INF/"):
                    z.extract(entry, into)


def read_symbols(path):
    """R.txt lines by (type, name): the whole line."""
    symbols = {}
    if os.path.isfile(path):
        with open(path, encoding="utf-8") as f:
            for line in f:
                parts = line.split(None, 3)
                if len(parts) == 4:
                    symbols[(parts[1], parts[2])] = parts
    return symbols


def write_r(gen, package, entries):
    classes = {}
    for kind, rtype, name, value in entries:
        classes.setdefault(rtype, []).append("        public static %s %s = %s;" % (kind, name, value.strip()))
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write("/* Written by the build from the linked resources. */\npackage %s;\n\npublic final class R {\n" % package)
        for rtype in sorted(classes):
            f.write("    public static final class %s {\n%s\n    }\n" % (rtype, "\n".join(classes[rtype])))
        f.write("}\n")


def main():
    project, target = sys.argv[1], sys.argv[2]
    src = os.path.join(project, "src", "main")
    manifest = os.path.join(src, "AndroidManifest.xml")
    gen = os.path.join(target, "generated-sources", "android")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    unpacked_root = os.path.join(target, "aar-unpacked")
    os.makedirs(unpacked_root, exist_ok=True)

    main_aars = sorted(os.listdir(os.path.join(target, "aar", "main")))
    test_aars = [a for a in sorted(os.listdir(os.path.join(target, "aar", "test"))) if a not in main_aars]
    libraries = []
    for scope, aars in (("main", main_aars), ("test", test_aars)):
        for aar in aars:
            into = os.path.join(unpacked_root, aar[:-4])
            unpack(os.path.join(target, "aar", scope, aar), into)
            extract_classes(into, os.path.join(target, "classes" if scope == "main" else "test-classes"))
            if scope == "main":
                libraries.append(into)

    root = ET.parse(manifest).getroot()
    package = root.get("package")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
               "-S", os.path.join(src, "res")]
    for lib in libraries:
        res = os.path.join(lib, "res")
        if os.path.isdir(res) and os.listdir(res):
            command += ["-S", res]
    assets = os.path.join(src, "assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    command += ["-I", FRAMEWORK, "-J", gen, "--output-text-symbols", target,
                "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(command, check=True)

    symbols = read_symbols(os.path.join(target, "R.txt"))
    done = {package}
    for lib in libraries:
        lib_manifest = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.isfile(lib_manifest):
            continue
        lib_package = ET.parse(lib_manifest).getroot().get("package")
        lib_symbols = read_symbols(os.path.join(lib, "R.txt"))
        if not lib_package or lib_package in done or not lib_symbols:
            continue
        done.add(lib_package)
        write_r(gen, lib_package, [symbols[key] for key in lib_symbols if key in symbols])

    version_code = root.get(ANDROID_NS + "versionCode", "1")
    version_name = root.get(ANDROID_NS + "versionName", "1.0")
    folder = os.path.join(gen, *package.split("."))
    with open(os.path.join(folder, "BuildConfig.java"), "w", encoding="utf-8") as f:
        f.write("/* Written by the build from the manifest. */\npackage %s;\n\npublic final class BuildConfig {\n"
                "    public static final boolean DEBUG = true;\n"
                "    public static final String APPLICATION_ID = \"%s\";\n"
                "    public static final int VERSION_CODE = %s;\n"
                "    public static final String VERSION_NAME = \"%s\";\n}\n" % (package, package, version_code, version_name))
    with open(os.path.join(folder, "BR.java"), "w", encoding="utf-8") as f:
        f.write("/* Written by the build: the data binding ids. */\npackage %s;\n\npublic class BR {\n"
                "    public static final int _all = 0;\n}\n" % package)


if __name__ == "__main__":
    main()
