#!/usr/bin/env python3
"""Android step of the plain-Maven build (run by exec-maven-plugin in generate-sources).

1. unpack each AAR that maven-dependency-plugin copied to --aars into --work/<name>/
2. explode its classes.jar and libs/*.jar into --classes (target/classes: first on javac's and kotlinc's class path)
3. rewrite its res/ so Debian's aapt (v1) reads it: <id>, <macro>, format on android: attrs, % in <dimen>, forward @id/
4. run aapt: R.java for the app package and, with --extra-packages, for every AAR's package (--gen);
   optionally the linked resource table (--apk, for Robolectric)
"""
import argparse, json, os, re, shutil, subprocess, sys, zipfile

ap = argparse.ArgumentParser()
for o in ('--aars', '--work', '--classes', '--gen', '--android-jar'):
    ap.add_argument(o, required=True)
ap.add_argument('--manifest'); ap.add_argument('--res'); ap.add_argument('--assets'); ap.add_argument('--apk'); ap.add_argument('--aapt', default='aapt')
ap.add_argument('--test-config')   # write Robolectric's com/android/tools/test_config.properties here
ap.add_argument('--package')       # the app's package, for test_config
ap.add_argument('--jetify', action='append', default=[])  # AAR name prefix whose classes still name android.support.*
a = ap.parse_args()
os.makedirs(a.work, exist_ok=True)
stamps = os.path.join(a.classes, '.aar-stamps'); os.makedirs(stamps, exist_ok=True)
macro_file = os.path.join(a.work, 'macros.json')
macros = json.load(open(macro_file)) if os.path.exists(macro_file) else {}
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)

# Jetifier in small: the android.support classes that the jetified AARs name, mapped to their androidx homes
JETIFY = [(b'android/support/annotation/', b'androidx/annotation/'),
          (b'android/support/v4/view/ViewPager', b'androidx/viewpager/widget/ViewPager'),
          (b'android/support/v4/view/', b'androidx/core/view/'),
          (b'android/support/v4/content/', b'androidx/core/content/'),
          (b'android/support/v4/widget/NestedScrollView', b'androidx/core/widget/NestedScrollView'),
          (b'android/support/v7/widget/RecyclerView', b'androidx/recyclerview/widget/RecyclerView'),
          (b'android/support/design/widget/AppBarLayout', b'com/google/android/material/appbar/AppBarLayout'),
          (b'android/support/design/widget/CoordinatorLayout', b'androidx/coordinatorlayout/widget/CoordinatorLayout')]

def jetify(data):
    """Rewrite the CONSTANT_Utf8 entries of one class file."""
    import struct
    out, i = [data[:10]], 10
    n = struct.unpack('>H', data[8:10])[0]; k = 1
    while k < n:
        tag = data[i]
        if tag == 1:
            ln = struct.unpack('>H', data[i + 1:i + 3])[0]; u = data[i + 3:i + 3 + ln]
            def sub(m):
                for a_, b_ in JETIFY:
                    if m.group(0).startswith(a_): return b_ + m.group(0)[len(a_):]
                print('aar-prep: jetify: no mapping for', m.group(0).decode(), file=sys.stderr); return m.group(0)
            u = re.sub(rb'android/support/[\w/$]+', sub, u)
            out.append(bytes([1]) + struct.pack('>H', len(u)) + u); i += 3 + ln
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 16: 3, 19: 3, 20: 3, 9: 5, 10: 5, 11: 5, 12: 5, 17: 5, 18: 5, 15: 4}[tag]
            out.append(data[i:i + size]); i += size
            if tag in (5, 6): k += 1
        k += 1
    out.append(data[i:])
    return b''.join(out)

def xml_files(root):
    for dp, _, fn in os.walk(root):
        for f in fn:
            if f.endswith('.xml'): yield os.path.join(dp, f)

def inline(v, depth=0):
    return v if depth > 20 else re.sub(r'@macro/([\w.]+)', lambda m: inline(macros[m.group(1)], depth + 1), v)

def fix_res(res):
    # Debian's framework-res.apk is API 29: drop what needs a newer framework (-v30+ folders, android:lStar)
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29: shutil.rmtree(os.path.join(res, d))
    files = list(xml_files(res))
    for p in files:
        for m in MACRO.finditer(open(p, encoding='utf-8').read()): macros[m.group(1)] = m.group(2).strip()
    for p in files:
        s = o = open(p, encoding='utf-8').read()
        s = MACRO.sub('', s)
        s = re.sub(r'@macro/([\w.]+)', lambda m: inline(macros[m.group(1)]), s)
        s = re.sub(r'<attr\s+name="android:lStar"\s*/>\s*', '', s)
        s = re.sub(r'<id\s+name=', '<item type="id" name=', s)
        s = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', s)
        s = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', s)
        s = re.sub(r'<dimen\s+name="([^"]+)"\s*>([-0-9.]+%p?)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
        if os.sep + 'layout' in p: s = s.replace('"@id/', '"@+id/')
        if s != o: open(p, 'w', encoding='utf-8').write(s)

libs, res_dirs, newest = [], [], 0.0   # libs: (package, R.txt) of AARs that have resources
for f in sorted(os.listdir(a.aars)):
    if not f.endswith('.aar'): continue
    aar, name = os.path.join(a.aars, f), f[:-4]
    d, stamp = os.path.join(a.work, name), os.path.join(stamps, name)
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(aar) as z: z.extractall(d)
        jars = os.path.join(d, 'libs')
        for j in ['classes.jar'] + (['libs/' + x for x in sorted(os.listdir(jars))] if os.path.isdir(jars) else []):
            if os.path.exists(os.path.join(d, j)):
                with zipfile.ZipFile(os.path.join(d, j)) as z:
                    names = [n for n in z.namelist() if not n.startswith('META-INF/MANIFEST')]
                    if any(name.startswith(x) for x in a.jetify):
                        for n in names:
                            if n.endswith('/'): continue
                            dst = os.path.join(a.classes, n); os.makedirs(os.path.dirname(dst), exist_ok=True)
                            data = z.read(n)
                            open(dst, 'wb').write(jetify(data) if n.endswith('.class') and b'android/support/' in data else data)
                    else:
                        z.extractall(a.classes, names)
        if os.path.isdir(os.path.join(d, 'res')): fix_res(os.path.join(d, 'res'))
        open(stamp, 'w').close()
    m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read())
    rtxt = os.path.join(d, 'R.txt')
    if m and os.path.exists(rtxt) and os.path.getsize(rtxt): libs.append((m.group(1), rtxt))
    if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')): res_dirs.append(os.path.join(d, 'res'))
    newest = max(newest, os.path.getmtime(stamp))
json.dump(macros, open(macro_file, 'w'))

if a.test_config and a.apk:
    os.makedirs(os.path.dirname(a.test_config), exist_ok=True)
    open(a.test_config, 'w').write(f'android_merged_manifest={os.path.abspath(a.manifest)}\n'
                                   f'android_resource_apk={os.path.abspath(a.apk)}\n'
                                   f'android_custom_package={a.package}\n')
if not a.manifest or not os.path.exists(a.manifest):
    print('aar-prep: no AndroidManifest.xml, no R.java generated'); sys.exit(0)
app_res = [a.res] if a.res and os.path.isdir(a.res) else []
app_assets = [a.assets] if a.assets and os.path.isdir(a.assets) else []   # packed into --apk, where Robolectric reads them
for p in [a.manifest] + [os.path.join(dp, f) for r in app_res + app_assets for dp, _, fn in os.walk(r) for f in fn]:
    newest = max(newest, os.path.getmtime(p))
gen_stamp = os.path.join(a.gen, '.stamp')
if os.path.exists(gen_stamp) and os.path.getmtime(gen_stamp) >= newest:
    print('aar-prep: R.java up to date'); sys.exit(0)
shutil.rmtree(a.gen, ignore_errors=True); os.makedirs(a.gen)
cmd = [a.aapt, 'package', '-f', '-m', '--auto-add-overlay', '-M', a.manifest, '-I', a.android_jar, '-J', a.gen,
       '--output-text-symbols', a.work]
for r in app_res + res_dirs: cmd += ['-S', r]
if a.apk: cmd += ['-F', a.apk] + [x for d in app_assets for x in ('-A', d)]
r = subprocess.run(cmd)
if r.returncode: sys.exit('aar-prep: aapt failed: ' + ' '.join(cmd[:12]) + ' ...')
# each library's R class holds only its own symbols (its R.txt), with the ids aapt gave them in the app's table
ids = {}
for line in open(os.path.join(a.work, 'R.txt')):
    t, typ, name, val = line.rstrip('\n').split(' ', 3)
    ids[(typ, name)] = (t, val)
for pkg, rtxt in libs:
    by_type = {}
    for line in open(rtxt):
        t, typ, name, _ = line.rstrip('\n').split(' ', 3)
        if (typ, name) in ids: by_type.setdefault(typ, []).append((name,) + ids[(typ, name)])
    out = [f'package {pkg};', '', 'public final class R {']
    for typ, rows in sorted(by_type.items()):
        out.append(f'    public static final class {typ} {{')
        out += [f'        public static final {t} {n} = {v.strip()};' for n, t, v in rows]
        out.append('    }')
    out.append('}')
    dst = os.path.join(a.gen, *pkg.split('.'), 'R.java')
    if os.path.exists(dst): continue   # the app's own package
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    open(dst, 'w').write('\n'.join(out) + '\n')
# The API-29 framework has no android:lStar (API 31), so aapt left it out of ColorStateListItem. androidx.core reads
# R.styleable.ColorStateListItem_android_lStar at run time: put the attribute (android.R.attr.lStar) back in each R.
LSTAR = 0x01010647
for dp, _, fn in os.walk(a.gen):
    for f in fn:
        if f != 'R.java': continue
        p = os.path.join(dp, f); s = open(p).read()
        m = re.search(r'(int\[\] ColorStateListItem = \{)([^}]*)(\})', s)
        if not m or 'ColorStateListItem_android_lStar' in s: continue
        ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
        at = sum(1 for x in ids if x < LSTAR)
        ids.insert(at, LSTAR)
        s = s[:m.start(2)] + ' ' + ', '.join('0x%08x' % x for x in ids) + ' ' + s[m.end(2):]
        s = re.sub(r'(int ColorStateListItem_\w+ = )(\d+);',
                   lambda k: k.group(1) + str(int(k.group(2)) + (int(k.group(2)) >= at)) + ';', s)
        s = s.replace('public static final int ColorStateListItem_android_color',
                      'public static final int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_android_color' % at, 1)
        open(p, 'w').write(s)
open(gen_stamp, 'w').close()
print(f'aar-prep: {len(res_dirs)} AAR res folders linked; R.java for the app and {len(libs)} AAR packages in {a.gen}')
