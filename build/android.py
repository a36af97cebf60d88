#!/usr/bin/env python3
"""Android build step run by Maven in generate-sources.

Unpacks the AAR dependencies (their classes go to target/classes, test-only ones to
target/test-classes), rewrites their aapt2-style resources so Debian's aapt accepts them,
runs aapt to make R for the app and every library package plus target/resources.ap_, and
writes Robolectric's test_config.properties.
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def read_list(name):
    p = os.path.join(T, name)
    if not os.path.exists(p):
        return []
    return [x for x in open(p).read().strip().split(os.pathsep) if x]


def tree_stamp(*dirs):
    h = hashlib.sha1()
    for d in dirs:
        for base, _, files in sorted(os.walk(d)):
            for f in sorted(files):
                p = os.path.join(base, f)
                h.update(p.encode())
                h.update(str(os.path.getmtime(p)).encode())
    return h.hexdigest()


def fix_res(res):
    for base, _, files in os.walk(res):
        values = os.path.basename(base).startswith("values")
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(base, f)
            s = open(p, encoding="utf-8").read()
            o = s
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            if values:
                s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
                s = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', s)
            else:
                s = s.replace('"@id/', '"@+id/')
            if s != o:
                open(p, "w", encoding="utf-8").write(s)


def unpack(aar, out_classes, aars_dir):
    name = os.path.basename(aar)[:-4]
    d = os.path.join(aars_dir, name)
    shutil.rmtree(d, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(d)
    jars = [os.path.join(d, "classes.jar")]
    libs = os.path.join(d, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for j in jars:
        if os.path.exists(j):
            with zipfile.ZipFile(j) as z:
                for m in z.namelist():
                    if not m.startswith("META-INF/"):
                        z.extract(m, out_classes)
    pkg = None
    man = os.path.join(d, "AndroidManifest.xml")
    if os.path.exists(man):
        m = re.search(r'package="([^"]+)"', open(man, encoding="utf-8").read())
        pkg = m and m.group(1)
    rtxt = os.path.join(d, "R.txt")
    has_r = os.path.exists(rtxt) and os.path.getsize(rtxt) > 0
    res = os.path.join(d, "res")
    if os.path.isdir(res):
        fix_res(res)
    return d, pkg if has_r else None


def main():
    runtime = read_list("aar-runtime.txt")
    test = [a for a in read_list("aar-test.txt") if a not in runtime]
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    res = os.path.join(ROOT, "src/main/res")
    assets = os.path.join(ROOT, "src/main/assets")
    stamp = hashlib.sha1(("\n".join(runtime + test) + tree_stamp(res, assets)
                          + str(os.path.getmtime(manifest))).encode()).hexdigest()
    stamp_file = os.path.join(T, "android.stamp")
    gen = os.path.join(T, "generated-sources/r")
    if (os.path.exists(stamp_file) and open(stamp_file).read() == stamp and os.path.isdir(gen)
            and os.path.isdir(os.path.join(T, "classes/androidx"))):
        return
    aars_dir = os.path.join(T, "aars")
    classes = os.path.join(T, "classes")
    test_classes = os.path.join(T, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    res_dirs, pkgs = [], []
    for a in runtime:
        d, pkg = unpack(a, classes, aars_dir)
        if os.path.isdir(os.path.join(d, "res")):
            res_dirs.append(os.path.join(d, "res"))
        if pkg and pkg not in pkgs:
            pkgs.append(pkg)
    for a in test:
        unpack(a, test_classes, aars_dir)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(T, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
           "-S", res]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["-J", gen, "--extra-packages", ":".join(pkgs), "-F", apk]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    cfg = os.path.join(test_classes, "com/android/tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n"
                "android_custom_package=com.zenmerex.shane.drugs_new\n" % (manifest, apk))
    open(stamp_file, "w").write(stamp)


if __name__ == "__main__":
    sys.exit(main())
