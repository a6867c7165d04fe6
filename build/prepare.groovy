// Build step run by gmavenplus in generate-sources (see pom.xml):
// 1. copies src/main/java and stubs/libs less ${excluded.sources} to target/src-main (what Kotlin and javac compile);
// 2. unpacks each AAR and points its artifact at classes.jar, on every class path;
// 3. rewrites the AARs' resources into a form Debian's aapt (Android 10) reads, then runs aapt
//    for R (com.product.raseel, the extra packages and each library package) and the resource apk;
// 4. writes Robolectric's test_config.properties;
// 5. relocates the Kotlin Android Extensions compiler plugin to the plain compiler's com.intellij.
import java.nio.file.*
import java.util.zip.*
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

File base = project.basedir
File target = new File(project.build.directory)
def props = project.properties

// 1. sources
def excludes = props['excluded.sources'].split(',')*.trim().findAll { it }
def matchers = excludes.collect { FileSystems.default.getPathMatcher('glob:' + it) }
Path outRoot = new File(target, 'src-main').toPath()
Set<String> kept = [] as Set
// stubs/libs holds the stand-ins for libraries that no registry serves (see README)
[new File(base, 'src/main/java'), new File(base, 'stubs/libs')].findAll { it.directory }.each { File root ->
    Path srcRoot = root.toPath()
    Files.walk(srcRoot).filter { Files.isRegularFile(it) }.each { Path p ->
        Path rel = srcRoot.relativize(p)
        if (matchers.any { it.matches(rel) }) return
        kept << rel.toString()
        Path out = outRoot.resolve(rel.toString())
        if (!Files.exists(out) || Files.getLastModifiedTime(out) != Files.getLastModifiedTime(p) || Files.size(out) != Files.size(p)) {
            Files.createDirectories(out.parent)
            Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
        }
    }
}
if (Files.exists(outRoot)) {
    Files.walk(outRoot).filter { Files.isRegularFile(it) }.toList().each { Path p ->
        if (!kept.contains(outRoot.relativize(p).toString())) Files.delete(p)
    }
}

def unzip = { File zip, File dir ->
    dir.mkdirs()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { ZipEntry e ->
            File f = new File(dir, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { it << zf.getInputStream(e) }
        }
    }
}

// 2. AARs on the class path
def onClassPath = new DefaultArtifactHandler('aar')
onClassPath.addedToClasspath = true
onClassPath.extension = 'jar'
onClassPath.language = 'java'
List<File> libRes = []
List<String> packages = props['r.extra.packages'].split(':') as List
project.artifacts.each { a ->
    if (a.type == 'aar') {
        File dir = new File(target, "aar/${a.groupId}_${a.artifactId}_${a.version}")
        if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
        File classes = new File(dir, 'classes.jar')
        a.file = classes
        a.artifactHandler = onClassPath
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        File res = new File(dir, 'res')
        if (res.directory && res.list().length > 0) {
            libRes << rewriteRes(res, new File(target, "aar-res/${a.groupId}_${a.artifactId}_${a.version}"))
            if (!packages.contains(pkg)) packages << pkg
        }
    } else if (a.artifactId == 'test-parameter-injector') {
        // Kotlin 1.7 cannot read this jar's Kotlin 2 module files: a copy without them
        File copy = new File(target, "jars/${a.artifactId}-${a.version}.jar")
        if (!copy.exists()) {
            copy.parentFile.mkdirs()
            new ZipOutputStream(new FileOutputStream(copy)).withCloseable { out ->
                new ZipFile(a.file).withCloseable { zf ->
                    zf.entries().each { ZipEntry e ->
                        if (e.name.endsWith('.kotlin_module')) return
                        out.putNextEntry(new ZipEntry(e.name))
                        out << zf.getInputStream(e)
                        out.closeEntry()
                    }
                }
            }
        }
        a.file = copy
    }
}

File rewriteRes(File res, File out) {
    File done = new File(out.path + '.done')
    if (done.exists()) return out
    out.deleteDir()
    res.eachDir { File d ->
        def v = (d.name =~ /-v(\d+)/)
        if (v.find() && (v.group(1) as int) >= 30) return
        d.eachFile { File f ->
            File o = new File(out, d.name + '/' + f.name)
            o.parentFile.mkdirs()
            if (!f.name.endsWith('.xml')) { o.bytes = f.bytes; return }
            String t = f.getText('UTF-8')
            if (d.name.startsWith('values')) {
                t = t.replaceAll(/<id\s+name=/, '<item type="id" name=').replace('</id>', '</item>')
                t = t.replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
                t = t.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
                t = t.replaceAll(/<dimen name="([^"]+)">(-?[0-9.]+%)<\/dimen>/, '<item name="$1" type="fraction">$2</item>')
            } else {
                t = t.replaceAll(/"@id\//, '"@+id/')
            }
            o.setText(t, 'UTF-8')
        }
    }
    done.text = ''
    return out
}

// 3. aapt: R and the resource apk
File gen = new File(target, 'generated-sources/r')
File apk = new File(target, 'resources.ap_')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', props['framework.res'], '-J', gen.path, '-F', apk.path,
           '--extra-packages', packages.join(':'), '-S', new File(base, 'src/main/res').path]
libRes.each { cmd += ['-S', it.path] }
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(new StringBuilder(), err)
if (proc.waitFor() != 0) throw new RuntimeException('aapt failed:\n' + err)

// 4. Robolectric's binary resources
File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def conf = new Properties()
conf['android_merged_manifest'] = new File(base, 'src/main/AndroidManifest.xml').path
conf['android_merged_assets'] = new File(base, 'src/main/assets').path
conf['android_resource_apk'] = apk.path
conf['android_custom_package'] = 'com.product.raseel'
cfg.withWriter { conf.store(it, null) }

// 5. Kotlin Android Extensions for the plain (unshaded) compiler
File kae = new File(target, 'kae/android-extensions.jar')
if (!kae.exists()) {
    File jar = new File(session.localRepository.basedir,
            "org/jetbrains/kotlin/kotlin-android-extensions/${props['kotlin.version']}/kotlin-android-extensions-${props['kotlin.version']}.jar")
    kae.parentFile.mkdirs()
    def remapper = new Remapper() {
        String map(String name) { name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring(21) : name }
    }
    new ZipOutputStream(new FileOutputStream(kae)).withCloseable { out ->
        new ZipFile(jar).withCloseable { zf ->
            zf.entries().each { ZipEntry e ->
                if (e.directory) return
                byte[] data = zf.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def w = new ClassWriter(0)
                    new ClassReader(data).accept(new ClassRemapper(w, remapper), 0)
                    data = w.toByteArray()
                }
                out.putNextEntry(new ZipEntry(e.name))
                out.write(data)
                out.closeEntry()
            }
        }
    }
}
