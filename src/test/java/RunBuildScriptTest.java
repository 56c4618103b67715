/*
 * Checks that running the script in a temporary folder applies the base plugin with its lifecycle
 * tasks. It also checks that the script class rebuilds its static callSiteArrayRef when that
 * reference is null or cleared. Both tests compare plugin requests as id@line strings.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import org.gradle.api.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunBuildScriptTest {

    @TempDir
    File dir;

    static List<String> requests(build_9f816ql28z7uzx3l96q9iics script) {
        return StreamSupport.stream(script.getPluginRequests().spliterator(), false)
            .map(r -> r.getId() + "@" + r.getLineNumber()).collect(Collectors.toList());
    }

    @Test
    void appliesBasePluginWithItsTasks() {
        build_9f816ql28z7uzx3l96q9iics script = new build_9f816ql28z7uzx3l96q9iics();
        Project project = RunBuildScript.run(dir, script);
        assertTrue(project.getPlugins().hasPlugin("base"));
        assertTrue(project.getTasks().getNames().containsAll(List.of("assemble", "build", "check", "clean")));
        assertEquals(List.of("base@33"), requests(script));
    }

    @Test
    void rebuildsCallSiteArrayWhenReferenceMissingOrCleared() throws Exception {
        Field ref = build_9f816ql28z7uzx3l96q9iics.class.getDeclaredField("callSiteArrayRef");
        ref.setAccessible(true);
        // A null field and a SoftReference with no referent must both lead the constructor to
        // store a fresh, non-null array.
        for (Object missing : new Object[] {null, new SoftReference<>(null)}) {
            ref.set(null, missing);
            build_9f816ql28z7uzx3l96q9iics script = new build_9f816ql28z7uzx3l96q9iics();
            assertNotNull(((SoftReference<?>) ref.get(null)).get());
            // Distinct subfolder names keep the two passes from sharing a project folder.
            RunBuildScript.run(new File(dir, missing == null ? "a" : "b"), script);
            assertEquals(List.of("base@33"), requests(script));
        }
    }
}
