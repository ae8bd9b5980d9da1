#!/usr/bin/env python3
"""Build step: makes the AARs that Maven copied into target/aar usable.

Maven puts no AAR on a class path and cannot compile Android resources, so this
puts each AAR's classes into target/classes (always on the class path) and
compiles the app's and the libraries' resources with aapt1
into target/resources.ap_, the package Robolectric loads, with R classes for the
libraries in target/generated-sources/r. The app's own R.java is committed: the
one aapt writes is only compared with it, so a drifted id fails the build.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
target = sys.argv[1]
aar_dir = os.path.join(target, "aar")
gen = os.path.join(target, "generated-sources", "r")

# aapt1 refuses some newer resource syntax; these rewrite the unzipped copies.
FIXES = [
    (re.compile(r'<id name="([^"]+)"\s*/>'), r'<item type="id" name="\1"/>'),
    (re.compile(r'<attr\b[^>]*name="android:[^>]*>'),
     lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0))),
]

packages, res_dirs, ids = [], [], set()
classes = os.path.join(target, "classes")
for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(aar_dir, name)
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as j:
            j.extractall(classes, [e for e in j.namelist() if e != "META-INF/MANIFEST.MF"])
    res = os.path.join(dest, "res")
    rtxt = os.path.join(dest, "R.txt")
    if os.path.isdir(res):
        for xml in glob.glob(os.path.join(res, "values*", "*.xml")):
            with open(xml, encoding="utf-8") as f:
                text = f.read()
            fixed = text
            for pattern, repl in FIXES:
                fixed = pattern.sub(repl, fixed)
            if fixed != text:
                with open(xml, "w", encoding="utf-8") as f:
                    f.write(fixed)
        res_dirs.append(res)
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
        with open(rtxt) as f:
            ids.update(m.group(1) for m in re.finditer(r"^int id (\S+) ", f.read(), re.M))

# Libraries' layouts name some ids (@id/x) before the layout that defines them.
lib_ids = os.path.join(aar_dir, "lib-ids", "values")
os.makedirs(lib_ids, exist_ok=True)
with open(os.path.join(lib_ids, "ids.xml"), "w") as f:
    f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
       "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", "-S", os.path.dirname(lib_ids)]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(sorted(set(packages))),
        "-J", gen, "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)

# The committed R.java is the app's R; aapt's copy only checks that every id still matches.
own = os.path.join(gen, "com", "dorrarix", "toolbox", "R.java")
pattern = re.compile(r"class (\w+)|int (\w+)\s*=\s*(0x[0-9a-f]+);")

def values(path):
    found, kind = {}, None
    with open(path) as f:
        for m in pattern.finditer(f.read()):
            if m.group(1):
                kind = m.group(1)
            else:
                found[kind + "." + m.group(2)] = m.group(3)
    return found

built = values(own)
drift = [k for k, v in values("src/main/java/com/dorrarix/toolbox/R.java").items() if built.get(k) != v]
os.remove(own)
if drift:
    sys.exit("resource ids differ from the committed R.java: " + ", ".join(drift))

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=" + os.path.abspath(os.path.join(target, "resources.ap_")) + "\n")
