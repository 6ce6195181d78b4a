"""Unpacks each AAR in target/aar: classes into target/classes, res/R.txt/manifest into target/aars/<name>.
Makes the res readable by Debian's aapt 1 (older than these AARs)."""
import os, re, shutil, sys, zipfile

target = sys.argv[1]
classes, aars = os.path.join(target, "classes"), os.path.join(target, "aars")
os.makedirs(classes, exist_ok=True)
shutil.rmtree(aars, ignore_errors=True)

def unjar(z, name):
    import io
    with zipfile.ZipFile(io.BytesIO(z.read(name))) as j:
        for e in j.namelist():
            if not e.endswith("/") and (not e.startswith("META-INF/") or e.endswith(".kotlin_module")):
                j.extract(e, classes)

def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    return re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

for aar in sorted(os.listdir(os.path.join(target, "aar"))):
    name = aar[:-4]
    out = os.path.join(aars, name)
    with zipfile.ZipFile(os.path.join(target, "aar", aar)) as z:
        for e in z.namelist():
            if e == "classes.jar" or (e.startswith("libs/") and e.endswith(".jar")):
                unjar(z, e)
            elif e.startswith("res/") and not e.endswith("/"):
                folder = e.split("/")[1]
                m = re.search(r"-v(\d+)", folder)
                if m and int(m.group(1)) >= 30:
                    continue
                data = z.read(e)
                if e.endswith(".xml"):
                    text = data.decode("utf-8")
                    text = fix_values(text) if folder.startswith("values") else text.replace('"@id/', '"@+id/')
                    data = text.encode("utf-8")
                path = os.path.join(out, e)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                open(path, "wb").write(data)
            elif e in ("R.txt", "AndroidManifest.xml"):
                os.makedirs(out, exist_ok=True)
                open(os.path.join(out, e), "wb").write(z.read(e))
