/*
 * Builds a throwaway project for a folder, runs the script against it, then applies the plugins
 * the script requested; main prints the project name, each plugin request with its line, and the
 * task names. The order in run matters: the script gets its source and project before it runs, and
 * the plugins are applied only after the run has recorded its requests.
 */
import java.io.File;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.groovy.scripts.TextResourceScriptSource;
import org.gradle.internal.resource.StringTextResource;
import org.gradle.plugin.management.internal.PluginRequestInternal;
import org.gradle.plugin.use.internal.PluginRequestApplicator;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Does Gradle's part for the compiled build script: runs it against the project in a folder
 * and applies the plugins that its plugins {} block requests.
 */
public class RunBuildScript {

    public static void main(String[] args) {
        build_9f816ql28z7uzx3l96q9iics script = new build_9f816ql28z7uzx3l96q9iics();
        // args[0] is the project folder; with no argument this throws
        // ArrayIndexOutOfBoundsException.
        ProjectInternal project = run(new File(args[0]), script);
        System.out.println("project: " + project.getName());
        for (PluginRequestInternal request : script.getPluginRequests()) {
            System.out.println("plugin request: " + request.getDisplayName() + " line " + request.getLineNumber());
        }
        System.out.println("tasks: " + String.join(", ", project.getTasks().getNames()));
    }

    public static ProjectInternal run(File dir, build_9f816ql28z7uzx3l96q9iics script) {
        // The project takes the folder's last path element as its name, so a folder /tmp/app
        // prints "project: app".
        ProjectInternal project = (ProjectInternal) ProjectBuilder.builder().withProjectDir(dir).withName(dir.getName()).build();
        // The source has empty text and only a display name pointing at build.gradle in dir; no
        // file content is read here.
        script.setScriptSource(new TextResourceScriptSource(new StringTextResource("build file '" + new File(dir, "build.gradle") + "'", "")));
        // init must come before run so the script has the project and its services while it runs.
        script.init(project, project.getServices());
        script.run();
        // Resolution and application go through the project's own service registry, using its
        // buildscript, plugin manager and class loader scope.
        project.getServices().get(PluginRequestApplicator.class).applyPlugins(script.getPluginRequests(), project.getBuildscript(), project.getPluginManager(), project.getClassLoaderScope());
        return project;
    }
}
