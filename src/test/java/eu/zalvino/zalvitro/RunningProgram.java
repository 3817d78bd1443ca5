package eu.zalvino.zalvitro;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Starts the program once per test JVM, as its main method does, with the
 * installed engine stand-in and a fresh user home (surefire sets user.home
 * to target/home). The data folder is made beforehand, so that no first-start
 * dialog waits for a click.
 */
final class RunningProgram {

	private static InselZalvitro app;

	private RunningProgram() {
	}

	static synchronized InselZalvitro start() throws Exception {
		if (app == null) {
			Path home = Path.of(System.getProperty("user.home"));
			if (Files.exists(home)) {
				try (Stream<Path> paths = Files.walk(home)) {
					paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			Files.createDirectories(home.resolve(".insel_8_3"));
			InselZalvitro.main(new String[0]);
			Field instance = InselZalvitro.class.getDeclaredField("runningInstance");
			instance.setAccessible(true);
			app = (InselZalvitro) instance.get(null);
		}
		return app;
	}
}
