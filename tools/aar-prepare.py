#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for (run by exec-maven-plugin at generate-sources).

usage: aar-prepare.py PROJECT_DIR TARGET_DIR

1. Unpacks the AARs that maven-dependency-plugin copied to TARGET/aar-files/{main,test}: each one's
   classes.jar (and libs/*.jar) goes into TARGET/classes (test-only AARs: TARGET/test-classes), its res/
   and manifest are kept under TARGET/aars/<name>.
2. Merges src/main/AndroidManifest.xml with the libraries' manifests as far as a run needs it:
   permissions, application meta-data, providers and the Firebase component registrars
   (ComponentDiscoveryService meta-data); ${applicationId} becomes the app package.
3. Runs Debian's aapt: com.obvalin.R and com.kwik.messenger.R (final ids) and TARGET/resources.ap_.
4. Writes one small R class per library package from that library's R.txt, with the final ids.
5. Writes Robolectric's com/android/tools/test_config.properties into TARGET/test-classes.
"""
import hashlib
import json
import os
import shutil
import subprocess
import sys
import tempfile
import xml.etree.ElementTree as ET
import zipfile

ANDROID_NS = "http://schemas.android.com/apk/res/android"
TOOLS_NS = "http://schemas.android.com/tools"
A_NAME = "{%s}name" % ANDROID_NS
EXTRA_PACKAGES = ["com.kwik.messenger"]
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
DISCOVERY = "com.google.firebase.components.ComponentDiscoveryService"

ET.register_namespace("android", ANDROID_NS)
ET.register_namespace("tools", TOOLS_NS)

project, target = (os.path.abspath(p) for p in sys.argv[1:3])
classes_dir = os.path.join(target, "classes")
test_classes_dir = os.path.join(target, "test-classes")
res_dir = os.path.join(project, "src", "main", "res")
r_dir = os.path.join(target, "generated-sources", "r")
merged_dir = os.path.join(target, "merged")


def sha1_of(path):
    h = hashlib.sha1()
    with open(path, "rb") as f:
        for block in iter(lambda: f.read(1 << 20), b""):
            h.update(block)
    return h.hexdigest()


def extract_jar(jar_bytes_or_path, dest, written):
    with zipfile.ZipFile(jar_bytes_or_path) as jar:
        for info in jar.infolist():
            name = info.filename
            if info.is_dir() or name.upper() in ("META-INF/MANIFEST.MF",) or name.upper().endswith((".SF", ".RSA", ".DSA")):
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with jar.open(info) as src, open(out, "wb") as dst:
                shutil.copyfileobj(src, dst)
            written.append(name)


def remove_listed(dest, names):
    for name in names:
        try:
            os.remove(os.path.join(dest, name))
        except FileNotFoundError:
            pass


def unpack_all(files_dir, unpack_root, dest, skip=()):
    """Unpack each AAR once (re-unpack when it changed); drop what a removed AAR left behind."""
    os.makedirs(unpack_root, exist_ok=True)
    aars = sorted(f for f in os.listdir(files_dir) if f.endswith(".aar") and f not in skip) if os.path.isdir(files_dir) else []
    wanted = {a[:-4] for a in aars}
    for old in os.listdir(unpack_root):
        if old not in wanted:
            stamp = os.path.join(unpack_root, old, ".stamp.json")
            if os.path.isfile(stamp):
                with open(stamp) as f:
                    remove_listed(dest, json.load(f)["files"])
            shutil.rmtree(os.path.join(unpack_root, old), ignore_errors=True)
    dirs = []
    for aar in aars:
        path = os.path.join(files_dir, aar)
        out = os.path.join(unpack_root, aar[:-4])
        stamp = os.path.join(out, ".stamp.json")
        digest = sha1_of(path)
        old = None
        if os.path.isfile(stamp):
            with open(stamp) as f:
                old = json.load(f)
        if old and old["sha1"] == digest and all(os.path.exists(os.path.join(dest, n)) for n in old["files"]):
            dirs.append(out)
            continue
        if old:
            remove_listed(dest, old["files"])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(path) as z:
            z.extractall(out)
        written = []
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                extract_jar(jar, dest, written)
        with open(stamp, "w") as f:
            json.dump({"sha1": digest, "files": written}, f)
        dirs.append(out)
    return dirs


def manifest_package(aar_dir):
    path = os.path.join(aar_dir, "AndroidManifest.xml")
    if not os.path.isfile(path):
        return None
    return ET.parse(path).getroot().get("package")


def clean_element(el, app_package):
    """Copy of a library manifest element: placeholders filled, tools: attributes dropped."""
    copy = ET.Element(el.tag)
    for k, v in el.attrib.items():
        if k.startswith("{%s}" % TOOLS_NS):
            continue
        copy.set(k, v.replace("${applicationId}", app_package))
    copy.text, copy.tail = None, None
    for child in el:
        copy.append(clean_element(child, app_package))
    return copy


def merge_manifest(lib_dirs):
    tree = ET.parse(os.path.join(project, "src", "main", "AndroidManifest.xml"))
    root = tree.getroot()
    app_package = root.get("package")
    app = root.find("application")
    permissions = {p.get(A_NAME) for p in root.findall("uses-permission")}
    meta = {m.get(A_NAME) for m in app.findall("meta-data")}
    providers = {p.get(A_NAME) for p in app.findall("provider")}
    discovery = None
    for s in app.findall("service"):
        if s.get(A_NAME) == DISCOVERY:
            discovery = s
    registrars = set() if discovery is None else {m.get(A_NAME) for m in discovery.findall("meta-data")}
    for lib in lib_dirs:
        path = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.isfile(path):
            continue
        lroot = ET.parse(path).getroot()
        for p in lroot.findall("uses-permission"):
            if p.get(A_NAME) not in permissions:
                permissions.add(p.get(A_NAME))
                root.insert(list(root).index(app), clean_element(p, app_package))
        lapp = lroot.find("application")
        if lapp is None:
            continue
        for m in lapp.findall("meta-data"):
            if m.get(A_NAME) not in meta:
                meta.add(m.get(A_NAME))
                app.append(clean_element(m, app_package))
        for p in lapp.findall("provider"):
            if p.get(A_NAME) not in providers:
                providers.add(p.get(A_NAME))
                app.append(clean_element(p, app_package))
        for s in lapp.findall("service"):
            if s.get(A_NAME) != DISCOVERY:
                continue
            if discovery is None:
                discovery = clean_element(s, app_package)
                for child in list(discovery):
                    discovery.remove(child)
                app.append(discovery)
            for m in s.findall("meta-data"):
                if m.get(A_NAME) not in registrars:
                    registrars.add(m.get(A_NAME))
                    discovery.append(clean_element(m, app_package))
    os.makedirs(merged_dir, exist_ok=True)
    ET.indent(tree, "    ")
    out = os.path.join(merged_dir, "AndroidManifest.xml")
    write_if_changed(out, ET.tostring(root, encoding="unicode", xml_declaration=True) + "\n")
    return out, app_package


def write_if_changed(path, text):
    if os.path.isfile(path):
        with open(path, encoding="utf-8") as f:
            if f.read() == text:
                return False
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)
    return True


def fingerprint(paths):
    h = hashlib.sha1()
    for top in paths:
        if os.path.isfile(top):
            st = os.stat(top)
            h.update(("%s %d %d\n" % (top, st.st_size, st.st_mtime_ns)).encode())
            continue
        for dirpath, dirnames, filenames in os.walk(top):
            dirnames.sort()
            for fn in sorted(filenames):
                p = os.path.join(dirpath, fn)
                st = os.stat(p)
                h.update(("%s %d %d\n" % (p, st.st_size, st.st_mtime_ns)).encode())
    return h.hexdigest()


def sync_tree(src, dst):
    """Copy src over dst, touching only files whose content changed (keeps javac's up-to-date checks)."""
    for dirpath, _, filenames in os.walk(src):
        for fn in filenames:
            s = os.path.join(dirpath, fn)
            d = os.path.join(dst, os.path.relpath(s, src))
            with open(s, encoding="utf-8") as f:
                write_if_changed(d, f.read())


def read_r_txt(path):
    entries = []
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                entries.append((parts[0], parts[1], parts[2], parts[3].strip()))
    return entries


def library_r_classes(lib_dirs, app_package, out_dir):
    merged = {(t, n): (kind, v) for kind, t, n, v in read_r_txt(os.path.join(merged_dir, "R.txt"))}
    per_package = {}
    for lib in lib_dirs:
        pkg = manifest_package(lib)
        rtxt = os.path.join(lib, "R.txt")
        if not pkg or pkg == app_package or pkg in EXTRA_PACKAGES or not os.path.isfile(rtxt):
            continue
        types = per_package.setdefault(pkg, {})
        for kind, t, n, _ in read_r_txt(rtxt):
            if (t, n) in merged:
                types.setdefault(t, {})[n] = merged[(t, n)]
    for pkg, types in sorted(per_package.items()):
        if not types:
            continue
        lines = ["/* generated by tools/aar-prepare.py from the library's R.txt and the app's final ids */",
                 "package %s;" % pkg, "", "public final class R {"]
        for t in sorted(types):
            lines.append("    public static final class %s {" % t)
            for n, (kind, v) in sorted(types[t].items()):
                lines.append("        public static final %s %s = %s;" % (kind, n, v))
            lines.append("    }")
        lines.append("}")
        write_if_changed(os.path.join(out_dir, *pkg.split("."), "R.java"), "\n".join(lines) + "\n")


def main():
    main_files = os.path.join(target, "aar-files", "main")
    test_files = os.path.join(target, "aar-files", "test")
    main_aars = set(os.listdir(main_files)) if os.path.isdir(main_files) else set()
    libs = unpack_all(main_files, os.path.join(target, "aars"), classes_dir)
    unpack_all(test_files, os.path.join(target, "test-aars"), test_classes_dir, skip=main_aars)

    manifest, app_package = merge_manifest(libs)

    lib_res = [os.path.join(l, "res") for l in libs if os.path.isdir(os.path.join(l, "res"))]
    res_dirs = ([res_dir] if os.path.isdir(res_dir) else []) + lib_res
    stamp = os.path.join(merged_dir, ".aapt-input")
    fp = fingerprint([manifest] + res_dirs + [os.path.join(l, ".stamp.json") for l in libs])
    outputs = [os.path.join(target, "resources.ap_"), os.path.join(merged_dir, "R.txt"),
               os.path.join(r_dir, *app_package.split("."), "R.java")]
    if os.path.isfile(stamp) and open(stamp).read() == fp and all(os.path.isfile(o) for o in outputs):
        print("aar-prepare: resources unchanged")
    else:
        with tempfile.TemporaryDirectory(dir=target) as tmp:
            cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest]
            for d in res_dirs:
                cmd += ["-S", d]
            cmd += ["-I", FRAMEWORK_RES, "-J", tmp, "--extra-packages", ":".join(EXTRA_PACKAGES),
                    "--output-text-symbols", merged_dir, "-F", os.path.join(target, "resources.ap_")]
            res = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
            if res.returncode != 0:
                sys.stderr.write(res.stdout)
                sys.stderr.write("aar-prepare: aapt failed (exit %d)\n" % res.returncode)
                sys.exit(1)
            sync_tree(tmp, r_dir)
        library_r_classes(libs, app_package, r_dir)
        with open(stamp, "w") as f:
            f.write(fp)
        print("aar-prepare: aapt linked %d resource folders" % len(res_dirs))

    write_if_changed(os.path.join(test_classes_dir, "com", "android", "tools", "test_config.properties"),
                     "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                     % (manifest, os.path.join(target, "resources.ap_"), app_package))


main()
