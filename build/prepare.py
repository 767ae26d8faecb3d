#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): the parts of an Android build that Maven lacks.

- copies src/main/java and stubs/wireguard to target/src;
- unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes);
- makes R.java for the app and every library package, and target/resources.ap_, with Debian's aapt;
- writes com/android/tools/test_config.properties so that Robolectric loads the app's manifest and resources;
- makes the API stand-in's certificate, a trust store and a hosts file under target/stub.
Usage: prepare.py TARGET_DIR
"""
import glob, hashlib, os, re, shutil, struct, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1])
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_RES = os.path.join(BASE, "src/main/res")
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
GEN = os.path.join(TARGET, "generated-sources/r")


def copy_sources():
    out = os.path.join(TARGET, "src")
    wanted = {}
    for root in ("src/main/java", "stubs/wireguard"):
        top = os.path.join(BASE, root)
        for path in glob.glob(top + "/**/*", recursive=True):
            rel = os.path.relpath(path, top)
            if os.path.isfile(path):
                wanted[rel] = path
    for path in glob.glob(out + "/**/*", recursive=True):
        if os.path.isfile(path) and os.path.relpath(path, out) not in wanted:
            os.remove(path)
    for rel, path in wanted.items():
        dest = os.path.join(out, rel)
        if not os.path.exists(dest) or open(dest, "rb").read() != open(path, "rb").read():
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy(path, dest)


def unpack_classes(aar_dir, classes_dir):
    os.makedirs(classes_dir, exist_ok=True)
    for aar in sorted(glob.glob(aar_dir + "/*.aar")):
        mark = os.path.join(TARGET, "aar/unpacked", os.path.basename(aar) + ".done")
        if os.path.exists(mark):
            continue
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                    with z.open(name) as jar_file, zipfile.ZipFile(jar_file) as jar:
                        for entry in jar.namelist():
                            if not entry.endswith("/") and not entry.startswith("META-INF/MANIFEST"):
                                jar.extract(entry, classes_dir)
        os.makedirs(os.path.dirname(mark), exist_ok=True)
        open(mark, "w").close()


# --- library resources: aapt v1 cannot read them as shipped ---------------------------------

def fix_library_res(src, dest, ids):
    """Copies one AAR res folder into a form aapt v1 reads; collects every @+id into ids."""
    macros = {}
    for path in glob.glob(src + "/values*/*.xml"):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for path in glob.glob(src + "/**/*", recursive=True):
        if os.path.isdir(path):
            continue
        out = os.path.join(dest, os.path.relpath(path, src))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if not path.endswith(".xml"):
            shutil.copy2(path, out)
            continue
        text = open(path, encoding="utf-8").read()
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), "@null"), text)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%p?)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        text = re.sub(r'<attr\b[^>]*\bname="android:[^>]*>',
                      lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
        if "/values" not in out:
            ids.update(re.findall(r'@\+id/([\w.]+)', text))
        open(out, "w", encoding="utf-8").write(text)


def framework_stub(raw_dirs):
    """A small package "android" with the API 30+ public resources that the API-29 framework-res.apk lacks
    (android:lStar, @android:color/system_*), under their real ids read from the android-all jar."""
    names = set()
    for d in raw_dirs:
        for path in glob.glob(d + "/**/*.xml", recursive=True):
            names.update(re.findall(r'@android:color/(system_\w+)', open(path, encoding="utf-8").read()))
    jar = glob.glob(os.path.expanduser("~/.m2/repository/org/robolectric/android-all/*/android-all-*.jar"))[0]
    ids = {}
    for cls in ("attr", "color"):
        out = subprocess.check_output(["javap", "-cp", jar, "-constants", "android.R$" + cls]).decode()
        ids.update({(cls, n): int(v) for n, v in re.findall(r'int (\w+) = (\d+);', out)})
    res = os.path.join(TARGET, "aarres/android/res/values")
    os.makedirs(res, exist_ok=True)
    entries = [("attr", "lStar")] + [("color", n) for n in sorted(names)]
    with open(os.path.join(res, "values.xml"), "w") as f:
        f.write("<resources>\n")
        for cls, n in entries:
            f.write('  <attr name="%s" format="float"/>\n' % n if cls == "attr" else '  <color name="%s">#ff808080</color>\n' % n)
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (cls, n, ids[(cls, n)]))
        f.write("</resources>\n")
    manifest = os.path.join(TARGET, "aarres/android/AndroidManifest.xml")
    open(manifest, "w").write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    apk = os.path.join(TARGET, "aarres/android/android-stub.apk")
    subprocess.check_call(["aapt", "package", "-f", "-x", "-M", manifest, "-S", os.path.dirname(res), "-F", apk],
                          stdout=subprocess.DEVNULL)
    return apk


def resources():
    libs = []
    for aar in sorted(glob.glob(TARGET + "/aar/main/*.aar")):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            if not any(n.startswith("res/") and not n.endswith("/") for n in names):
                continue
            package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
            rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
            libs.append((name, package, bool(rtxt.strip()), z))
            raw = os.path.join(TARGET, "aarres/raw", name)
            if not os.path.exists(raw):
                for n in names:
                    if n.startswith("res/"):
                        z.extract(n, raw)
    stamp = hashlib.sha256()
    for path in sorted(glob.glob(APP_RES + "/**/*", recursive=True)) + [MANIFEST, __file__]:
        if os.path.isfile(path):
            stamp.update(path.encode() + open(path, "rb").read())
    stamp.update(" ".join(l[0] for l in libs).encode())
    stamp_file = os.path.join(TARGET, "resources.stamp")
    ap = os.path.join(TARGET, "resources.ap_")
    if os.path.exists(ap) and os.path.exists(stamp_file) and open(stamp_file).read() == stamp.hexdigest():
        return
    stub_apk = framework_stub([os.path.join(TARGET, "aarres/raw", l[0], "res") for l in libs])
    ids = set()
    fixed_dirs = []
    shutil.rmtree(os.path.join(TARGET, "aarres/fixed"), ignore_errors=True)
    for name, package, _, _ in libs:
        fixed = os.path.join(TARGET, "aarres/fixed", name)
        fix_library_res(os.path.join(TARGET, "aarres/raw", name, "res"), fixed, ids)
        fixed_dirs.append(fixed)
    for path in glob.glob(APP_RES + "/**/*.xml", recursive=True):
        ids.update(re.findall(r'@\+id/([\w.]+)', open(path, encoding="utf-8").read()))
    idres = os.path.join(TARGET, "aarres/ids/values")
    os.makedirs(idres, exist_ok=True)
    with open(os.path.join(idres, "ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")
    # public.xml with attr pinned under type 01 (aapt v1 insists), swapped back to 03 below
    pubdir = os.path.join(TARGET, "aarres/public/values")
    os.makedirs(pubdir, exist_ok=True)
    public = open(os.path.join(APP_RES, "values/public.xml"), encoding="utf-8").read()
    public = re.sub(r'id="0x7f(0[13])', lambda m: 'id="0x7f' + ("03" if m.group(1) == "01" else "01"), public)
    open(os.path.join(pubdir, "public.xml"), "w", encoding="utf-8").write(public)
    appres = os.path.join(TARGET, "aarres/app")
    shutil.rmtree(appres, ignore_errors=True)
    shutil.copytree(APP_RES, appres, ignore=lambda d, names: ["public.xml"] if d.endswith("values") else [])
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN, exist_ok=True)
    extra = sorted({p for _, p, has_r, _ in libs if has_r})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", MANIFEST,
           "-I", FRAMEWORK, "-I", stub_apk, "-S", appres, "-S", os.path.dirname(pubdir), "-S", os.path.dirname(idres)]
    for d in fixed_dirs:
        cmd += ["-S", d]
    cmd += ["-J", GEN, "-F", ap, "--extra-packages", ":".join(extra)]
    log = os.path.join(TARGET, "aapt.log")
    with open(log, "w") as f:
        rc = subprocess.call(cmd, stdout=f, stderr=subprocess.STDOUT)
    if rc != 0:
        lines = [l for l in open(log) if "rror" in l]
        sys.stderr.write("".join(lines[:60]) or open(log).read()[-5000:])
        sys.exit("aapt failed, see " + log)
    swap_attr_type(ap)
    for path in glob.glob(GEN + "/**/R.java", recursive=True):
        text = open(path, encoding="utf-8").read()
        text = re.sub(r'/\*\*.*?\*/\s*', "", text, flags=re.S)
        text = re.sub(r'0x7f0([13])', lambda m: "0x7f0" + ("3" if m.group(1) == "1" else "1"), text)
        open(path, "w", encoding="utf-8").write(text)
    open(stamp_file, "w").write(stamp.hexdigest())


# --- swapping resource type ids 01 and 03 in the compiled resources ---------------------------

def swap_id(v):
    if v >> 24 == 0x7f and (v >> 16) & 0xff in (1, 3):
        return (v & 0xff00ffff) | ((4 - ((v >> 16) & 0xff)) << 16)
    return v


def swap_value(buf, off):
    """Res_value at off: size u16, res0 u8, dataType u8, data u32."""
    if buf[off + 3] in (0x01, 0x02, 0x07, 0x08):
        (v,) = struct.unpack_from("<I", buf, off + 4)
        struct.pack_into("<I", buf, off + 4, swap_id(v))


def swap_arsc(buf):
    _, header_size, _ = struct.unpack_from("<HHI", buf, 0)
    off = header_size
    while off < len(buf):
        ctype, chsize, csize = struct.unpack_from("<HHI", buf, off)
        if ctype == 0x0200:  # package
            type_strings = struct.unpack_from("<I", buf, off + 8 + 4 + 256)[0]
            pool = off + type_strings
            # swap the names of types 1 and 3 in the type string pool (indices 0 and 2)
            ph = struct.unpack_from("<H", buf, pool + 2)[0]
            o0, o2 = struct.unpack_from("<I", buf, pool + ph)[0], struct.unpack_from("<I", buf, pool + ph + 8)[0]
            struct.pack_into("<I", buf, pool + ph, o2)
            struct.pack_into("<I", buf, pool + ph + 8, o0)
            sub = off + chsize
            while sub < off + csize:
                stype, shsize, ssize = struct.unpack_from("<HHI", buf, sub)
                if stype in (0x0202, 0x0201):  # typeSpec, type
                    tid = buf[sub + 8]
                    if tid in (1, 3):
                        buf[sub + 8] = 4 - tid
                if stype == 0x0201:
                    count, entries_start = struct.unpack_from("<II", buf, sub + 12)
                    flags = buf[sub + 9]
                    for i in range(count):
                        if flags & 0x01:  # sparse
                            idx, eoff = struct.unpack_from("<HH", buf, sub + shsize + 4 * i)
                            eoff *= 4
                        else:
                            eoff = struct.unpack_from("<I", buf, sub + shsize + 4 * i)[0]
                            if eoff == 0xffffffff:
                                continue
                        e = sub + entries_start + eoff
                        esize, eflags = struct.unpack_from("<HH", buf, e)
                        if eflags & 0x0001:  # complex (bag)
                            parent, n = struct.unpack_from("<II", buf, e + 8)
                            struct.pack_into("<I", buf, e + 8, swap_id(parent))
                            m = e + esize
                            for _ in range(n):
                                (name,) = struct.unpack_from("<I", buf, m)
                                struct.pack_into("<I", buf, m, swap_id(name))
                                swap_value(buf, m + 4)
                                m += 12
                        else:
                            swap_value(buf, e + esize)
                sub += ssize
        off += csize


def swap_xml(buf):
    off = struct.unpack_from("<H", buf, 2)[0]
    while off < len(buf):
        ctype, chsize, csize = struct.unpack_from("<HHI", buf, off)
        if ctype == 0x0180:  # resource map
            for p in range(off + chsize, off + csize, 4):
                struct.pack_into("<I", buf, p, swap_id(struct.unpack_from("<I", buf, p)[0]))
        elif ctype == 0x0102:  # start element
            ext = off + chsize
            attr_start, attr_size, attr_count = struct.unpack_from("<HHH", buf, ext + 8)
            for i in range(attr_count):
                a = ext + attr_start + i * attr_size
                swap_value(buf, a + 12)
        off += csize


def swap_attr_type(ap):
    tmp = ap + ".tmp"
    with zipfile.ZipFile(ap) as zin, zipfile.ZipFile(tmp, "w") as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == "resources.arsc":
                swap_arsc(data)
            elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                swap_xml(data)
            zout.writestr(info, bytes(data))
    os.replace(tmp, ap)


def test_config():
    out = os.path.join(TARGET, "test-classes/com/android/tools")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ru.taltara.app\n"
                % (MANIFEST, os.path.join(TARGET, "resources.ap_")))


def stub_certificate():
    out = os.path.join(TARGET, "stub")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "hosts"), "w") as f:
        f.write("127.0.0.1 vpn.example bill.vpn.example admin.vpn.example service.example xy.service.example localhost\n")
    store = os.path.join(out, "server.p12")
    san = "SAN=dns:vpn.example,dns:*.vpn.example,dns:service.example,dns:*.service.example,ip:127.0.0.1"
    if os.path.exists(os.path.join(out, "san")) and open(os.path.join(out, "san")).read() == san:
        return
    for name in ("server.p12", "truststore.p12"):
        if os.path.exists(os.path.join(out, name)):
            os.remove(os.path.join(out, name))
    run = lambda *a: subprocess.check_call(["keytool", "-noprompt", "-storepass", "changeit"] + list(a),
                                           stdout=subprocess.DEVNULL)
    run("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
        "-dname", "CN=vpn.example", "-ext", san,
        "-storetype", "PKCS12", "-keystore", store)
    run("-exportcert", "-alias", "stub", "-keystore", store, "-file", os.path.join(out, "stub.cer"))
    run("-importcert", "-alias", "stub", "-file", os.path.join(out, "stub.cer"),
        "-storetype", "PKCS12", "-keystore", os.path.join(out, "truststore.p12"))
    open(os.path.join(out, "san"), "w").write(san)


copy_sources()
unpack_classes(os.path.join(TARGET, "aar/main"), os.path.join(TARGET, "classes"))
unpack_classes(os.path.join(TARGET, "aar/test"), os.path.join(TARGET, "test-classes"))
resources()
test_config()
stub_certificate()
