"""Links src/main/res (and the AARs' res) with Debian's aapt into target/wpos-res.apk, writes R for
com.fenlebex.wpos and, trimmed to each AAR's R.txt, for the library packages, and the
test_config.properties by which Robolectric finds the manifest and the resources."""
import os, re, shutil, subprocess, sys

src, target = os.path.abspath(sys.argv[1]), sys.argv[2]
aars = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "android-libs", "target", "aars"))
gen, sym = os.path.join(target, "generated-sources", "r"), os.path.join(target, "r-symbols")
apk = os.path.join(target, "wpos-res.apk")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(sym, exist_ok=True)
os.makedirs(gen)

first = ["material", "lottie", "constraintlayout", "appcompat", "appcompat-resources"]
libs = sorted(os.listdir(aars), key=lambda d: (next((i for i, p in enumerate(first) if re.fullmatch(p + r"-[0-9.]+", d)), 99), d))
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(src, "AndroidManifest.xml")]
if os.path.isdir(os.path.join(src, "res")):
    cmd += ["-S", os.path.join(src, "res")]
cmd += [a for d in libs if os.path.isdir(os.path.join(aars, d, "res")) for a in ("-S", os.path.join(aars, d, "res"))]
if os.path.isdir(os.path.join(src, "assets")):
    cmd += ["-A", os.path.join(src, "assets")]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen, "--output-text-symbols", sym, "-F", apk]
subprocess.run(cmd, check=True)

values = {}
for line in open(os.path.join(sym, "R.txt")):
    kind, typ, name, value = line.strip().split(" ", 3)
    values[(typ, name)] = (kind, value)

for d in libs:
    rtxt, manifest = os.path.join(aars, d, "R.txt"), os.path.join(aars, d, "AndroidManifest.xml")
    if not os.path.isfile(rtxt) or not os.path.getsize(rtxt):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    types = {}
    for line in open(rtxt):
        kind, typ, name = line.split()[:3]
        if (typ, name) in values:
            types.setdefault(typ, []).append((name, *values[(typ, name)]))
    out = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for typ, fields in types.items():
            f.write(f"  public static final class {typ} {{\n")
            for name, kind, value in fields:
                v = value.replace("{", "{ ").replace("}", " }") if kind == "int[]" else value
                f.write(f"    public static final {kind} {name} = {v};\n")
            f.write("  }\n")
        f.write("}\n")

props = os.path.join(target, "generated-test-resources", "com", "android", "tools", "test_config.properties")
os.makedirs(os.path.dirname(props), exist_ok=True)
with open(props, "w") as f:
    f.write(f"android_merged_manifest={os.path.join(src, 'AndroidManifest.xml')}\n"
            f"android_resource_apk={apk}\nandroid_custom_package=com.fenlebex.wpos\n")
