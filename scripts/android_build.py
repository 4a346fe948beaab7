#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, phase initialize).

Maven resolves the AAR libraries but puts none on a class path. This script:
  1. unpacks each AAR and extracts its classes.jar and libs/*.jar into target/classes
     (test-only AARs into target/test-classes);
  2. runs Debian's aapt once over the app's res and every library's res, which writes the app's
     R.java, R.txt and the resources apk with matching ids;
  3. writes each library's R class from the library's own R.txt with the app's id values;
  4. writes com/android/tools/test_config.properties for Robolectric.
Usage: android_build.py <project dir> <target dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = 'free.mediaplayer.hd.video.player'
FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'


def read_paths(path):
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack(aar, aars_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aars_dir, name)
    if not os.path.exists(os.path.join(out, '.done')):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_resources(os.path.join(out, 'res'))
        open(os.path.join(out, '.done'), 'w').close()
    return out


def fix_resources(res):
    """The few rewrites that aapt v1 needs on library resources."""
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        m = re.search(r'-v(\d+)', folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
            continue
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            if not f.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            new = text
            if folder.startswith('values'):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr\b[^>]*name="android:[^>]*>', drop_format, new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


def drop_format(match):
    return re.sub(r'\s+format="[^"]*"', '', match.group(0))


def extract_jars(unpacked, dest):
    jars = [os.path.join(unpacked, 'classes.jar')]
    libs = os.path.join(unpacked, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for info in z.infolist():
                if info.is_dir() or info.filename.startswith('META-INF/'):
                    continue
                z.extract(info, dest)


def manifest_package(unpacked):
    path = os.path.join(unpacked, 'AndroidManifest.xml')
    if not os.path.exists(path):
        return None
    m = re.search(r'package="([^"]+)"', open(path, encoding='utf-8').read())
    return m.group(1) if m else None


def newest_mtime(paths):
    newest = 0
    for top in paths:
        if os.path.isfile(top):
            newest = max(newest, os.path.getmtime(top))
            continue
        for root, dirs, files in os.walk(top):
            newest = max(newest, os.path.getmtime(root))
            for f in files:
                newest = max(newest, os.path.getmtime(os.path.join(root, f)))
    return newest


def parse_rtxt(path):
    """(type, name) -> (java type, value) from an R.txt."""
    entries = {}
    for line in open(path, encoding='utf-8'):
        parts = line.strip().split(' ', 3)
        if len(parts) == 4:
            entries[(parts[1], parts[2])] = (parts[0], parts[3])
    return entries


def write_library_r(package, names, app_entries, gen_dir):
    by_type = {}
    for key in names:
        if key in app_entries:
            by_type.setdefault(key[0], []).append((key[1], app_entries[key]))
    lines = ['/* Written by scripts/android_build.py from the library R.txt with the app ids. */',
             'package %s;' % package, '', 'public final class R {']
    for res_type in sorted(by_type):
        lines.append('    public static final class %s {' % res_type)
        for name, (java_type, value) in sorted(by_type[res_type]):
            value = value.replace('{', 'new int[] {') if java_type == 'int[]' else value
            lines.append('        public static final %s %s = %s;' % (java_type, name, value))
        lines.append('    }')
    lines.append('}')
    out = os.path.join(gen_dir, package.replace('.', '/'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def main():
    project, target = sys.argv[1], sys.argv[2]
    aars_dir = os.path.join(target, 'aars')
    gen_dir = os.path.join(target, 'generated-sources', 'r')
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    shutil.rmtree(os.path.join(target, 'included-src'), ignore_errors=True)
    os.makedirs(aars_dir, exist_ok=True)

    main_aars = read_paths(os.path.join(target, 'aar-main.txt'))
    test_aars = [a for a in read_paths(os.path.join(target, 'aar-test.txt')) if a not in main_aars]
    unpacked_main = []
    for aar, dest in [(a, classes) for a in main_aars] + [(a, test_classes) for a in test_aars]:
        unpacked = unpack(aar, aars_dir)
        stamp = os.path.join(dest, '.aar-' + os.path.basename(unpacked))
        if not os.path.exists(stamp):
            os.makedirs(dest, exist_ok=True)
            extract_jars(unpacked, dest)
            open(stamp, 'w').close()
        if aar in main_aars:
            unpacked_main.append(unpacked)

    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    app_res = os.path.join(project, 'src', 'main', 'res')
    app_assets = os.path.join(project, 'src', 'main', 'assets')
    lib_res = [os.path.join(u, 'res') for u in unpacked_main if os.path.isdir(os.path.join(u, 'res'))]
    apk = os.path.join(target, 'resources.ap_')
    rtxt_dir = os.path.join(target, 'r-txt')
    inputs = [manifest, app_res] + ([app_assets] if os.path.isdir(app_assets) else [])
    if not os.path.exists(apk) or newest_mtime(inputs) > os.path.getmtime(apk):
        shutil.rmtree(gen_dir, ignore_errors=True)
        os.makedirs(gen_dir, exist_ok=True)
        os.makedirs(rtxt_dir, exist_ok=True)
        cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest, '-I', FRAMEWORK_RES, '-S', app_res]
        for res in lib_res:
            cmd += ['-S', res]
        if os.path.isdir(app_assets):
            cmd += ['-A', app_assets]
        cmd += ['-J', gen_dir, '--output-text-symbols', rtxt_dir, '-F', apk]
        result = subprocess.run(cmd, capture_output=True, text=True)
        if result.returncode != 0:
            sys.stderr.write(result.stdout + result.stderr)
            if os.path.exists(apk):
                os.remove(apk)
            sys.exit(1)

        app_entries = parse_rtxt(os.path.join(rtxt_dir, 'R.txt'))
        packages = {}
        for unpacked in unpacked_main:
            package = manifest_package(unpacked)
            rtxt = os.path.join(unpacked, 'R.txt')
            if package and package != APP_PACKAGE and os.path.exists(rtxt):
                packages.setdefault(package, set()).update(parse_rtxt(rtxt).keys())
        for package, names in packages.items():
            write_library_r(package, names, app_entries, gen_dir)

    config = os.path.join(test_classes, 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_custom_package=%s\n' % APP_PACKAGE)
        if os.path.isdir(app_assets):
            f.write('android_merged_assets=%s\n' % app_assets)


if __name__ == '__main__':
    main()
