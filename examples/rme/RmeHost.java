import edu.cs.ai.kreator.control.KreatorWorker;
import edu.cs.ai.kreator.control.config.ConfigurationCategory;
import edu.cs.ai.kreator.control.config.ConfigurationFacility;
import edu.cs.ai.kreator.control.config.ConfigurationOption;
import edu.cs.ai.kreator.control.config.IntegerConfigurationOption;
import edu.cs.ai.kreator.logic.AtomExpression;
import edu.cs.ai.kreator.logic.Constant;
import edu.cs.ai.kreator.logic.GeneralizedAtom;
import edu.cs.ai.kreator.logic.GeneralizedPredicate;
import edu.cs.ai.kreator.logic.LanguageFactory;
import edu.cs.ai.kreator.logic.Term;
import edu.cs.ai.kreator.models.Knowledgebase;
import edu.cs.ai.kreator.models.KreatorModelPlugin;
import edu.cs.ai.kreator.models.ModelConfiguration;
import edu.cs.ai.kreator.models.Query;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Plays the host of the RME plug-in: finds the plug-in, registers its configuration, parses a
 * knowledge base with its parser and asks one query.
 *
 * Usage: RmeHost FILE.rme ATOM [--OPTION VALUE ...] [--print] [--data ROUNDS]
 * OPTION is a key of the plug-in's configuration: gop, maxEntReasoner, maxConstants.
 */
public class RmeHost {

	public static void main(String[] args) {
		// the user's mistakes (a file the parser refuses, an unknown option, a bad number) end the host with their message
		try {
			host(args);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	static void host(String[] args) throws Exception {
		// the plug-in logs its errors with log4j; the worker console below shows them
		Logger.getRootLogger().setLevel(Level.OFF);
		// find the plug-in among the classes of the class path's directories by its annotation
		KreatorModelPlugin plugin = null;
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			Path root = Paths.get(entry);
			if (!Files.isDirectory(root)) continue;
			for (Path p : Files.walk(root).filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList())) {
				String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
				try {
					Class<?> c = Class.forName(name, false, RmeHost.class.getClassLoader());
					if (c.isAnnotationPresent(PluginImplementation.class) && KreatorModelPlugin.class.isAssignableFrom(c))
						plugin = (KreatorModelPlugin) c.getDeclaredConstructor().newInstance();
				} catch (Throwable e) {
					// not loadable here: no plug-in
				}
			}
		}
		System.out.println("Plug-in " + plugin.getClass().getName() + " " + plugin.versionNumber());

		// register its configuration and set the options given on the command line
		List<ConfigurationOption<?>> options = new ArrayList<ConfigurationOption<?>>();
		for (Class<? extends ModelConfiguration> c : plugin.providesConfigurationClasses()) {
			ConfigurationCategory category = c.getDeclaredConstructor().newInstance().getConfig();
			options.addAll(category.getOptions());
		}
		boolean print = false;
		int rounds = 0;
		for (int i = 2; i < args.length; i++) {
			if (args[i].equals("--print")) {
				print = true;
			} else if (args[i].equals("--data")) {
				rounds = Integer.parseInt(args[++i]);
			} else {
				String key = args[i].substring(2), value = args[++i];
				ConfigurationOption<?> option = options.stream().filter(o -> o.getKey().equals(key)).findFirst()
						.orElseThrow(() -> new IllegalArgumentException("No option " + key));
				if (option instanceof IntegerConfigurationOption) {
					ConfigurationFacility.setProperty((IntegerConfigurationOption) option, Integer.valueOf(value));
				} else {
					@SuppressWarnings("unchecked")
					ConfigurationOption<String> stringOption = (ConfigurationOption<String>) option;
					ConfigurationFacility.setProperty(stringOption, value);
				}
			}
		}
		for (ConfigurationOption<?> o : options) {
			System.out.println(o.getKey() + " = " + ConfigurationFacility.getProperty(o));
		}

		// parse the file with the plug-in's parser
		Knowledgebase kb = plugin.providesKnowledgebaseParserClasses().get(0).getDeclaredConstructor().newInstance()
				.parse(new FileReader(args[0]));

		// the query atom, e.g. flies(polly); constants the file does not declare are added to the query's language
		String atom = args[1].replace(" ", "");
		GeneralizedPredicate predicate = kb.getLanguage().getExistingPredicate(atom.replaceAll("\\(.*", ""));
		if (predicate == null) throw new IllegalArgumentException("Unknown predicate in " + atom);
		LanguageFactory queryLanguage = kb.getLanguage().shallowCopy();
		queryLanguage.setWriteProtected(false);
		List<Term> arguments = new ArrayList<Term>();
		String[] names = atom.contains("(") ? atom.replaceAll(".*\\((.*)\\)", "$1").split(",") : new String[0];
		for (int i = 0; i < names.length; i++) {
			arguments.add(Constant.createOrGet(queryLanguage, names[i], predicate.getArgSorts().get(i)));
		}
		Query query = new Query(atom, queryLanguage, Collections.singleton(new AtomExpression(new GeneralizedAtom(predicate, arguments))),
				Collections.<AtomExpression>emptySet());
		boolean printKb = print;
		int dataRounds = rounds;
		// the host runs jobs on worker threads, whose console shows the reasoner's errors
		KreatorWorker<Void> worker = new KreatorWorker<Void>() {
			@Override
			public void run() {
				try {
					System.out.printf("P(%s) = %.6f%n", atom, kb.query(query));
					if (printKb) {
						System.out.println(kb);
						System.out.println(kb.toLatex());
					}
					if (dataRounds > 0) {
						System.out.println(kb.generateData(dataRounds));
					}
				} catch (Exception e) {
					getConsole().printErrorLine(e.toString());
				}
			}
		};
		worker.start();
		worker.join();
	}
}
