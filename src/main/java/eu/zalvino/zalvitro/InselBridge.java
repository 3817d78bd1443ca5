package eu.zalvino.zalvitro;

import de.zalvitro.network.ColorValue;
import de.zalvitro.network.Network;

import eu.zalvino.block.Block;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Runs an INSEL simulation through native code in the background and
 * receives its callbacks.
 */
public class InselBridge extends SwingWorker<Integer, String> {
	private final InselZalvitro inselApplication;
	private final InselNetwork inselModel;
	private final String assignedInselModel;
	private Network.KeyFinder ubnFinder;
	private String options, options2;
	int oldRunBit;

	// native interface to the INSEL runtime
	public native int startInsel(Object callback, String insName, String options, String options2);
	public native int setRunBit(int p);
	public native int getRunBit();
	public native String getPath(int type);

	/* Konstruktoren */
	public InselBridge() {
		inselApplication = null;
		inselModel = null;
		assignedInselModel = null;
	}

	InselBridge(InselNetwork inselNetwork, String options) {
		inselApplication = (InselZalvitro)inselNetwork.application();
		inselModel = inselNetwork;
		assignedInselModel = null;
		
		// Get a KeyFinder for quickly locating Block instances based on the userBlockNumber.
		ubnFinder = inselNetwork.createKeyFinder(Block.class, "userBlockNumber");
		this.options = options;
	}

	InselBridge(InselZalvitro appl, String insFileName, String options) {
		inselApplication = appl;
		inselModel = null;
		assignedInselModel = insFileName;
		this.options = options;
	}

	/* IPC-Funktionen */

	@Override
	 public Integer doInBackground() throws Exception {
		String inselModelFileName;

		options2 = "";

		// Nur wenn es kein externes Insel-Modell ist ...
		if (assignedInselModel == null) {
			// ... dann muss das interne Modell als temporaere Datei ausgeschrieben werden, ...
			inselApplication.println("Compiling " + inselModel.fileName() + " ...");
			assert inselModel != null;

			File tmpInsFile = null;
			try {
				InselZalvitro appl = inselZalvitroApplication();
				tmpInsFile = inselModel.createTemporaryExecutableInselFile();
				inselModel.writeInselFile(tmpInsFile, true);
				inselModelFileName = tmpInsFile.getAbsolutePath();
				appl.setMessageText(appl.i18n("TEXT-temporary-file", inselModelFileName));
			} catch (IOException ex) {
				ex.printStackTrace();
				return 0;
			}

			// Pausieren des periodischen Speicherns der inneren Time-Lines
			inselModel.stopAutosaving(false);

			// Rueckstellen der inneren Time-Lines
			for (Block<?> block : inselModel.allClientsOfClass(Block.class))
				block.resetSimulation();
		} else
			inselModelFileName = assignedInselModel; // User-definierter Insel-Modell-Dateiname

		assert inselModelFileName != null;

		inselZalvitroApplication().setProgress(0);
		return startInsel(this, inselModelFileName, options, options2);
	}

	@Override
	protected void done() {
		super.done();
		if (inselModel != null) {
			inselModel.startAutosaving();
			inselModel.deleteTemporaryExecutableInselFileIfAny();
		}

		inselZalvitroApplication().simDone();
		System.gc();
	}

	/* Callback-Funktionen */
	void toStdOut(String message) {
		char firstChar = message.charAt(0);
		if (firstChar != 0x001E && firstChar != 0x001D)
			publish(message);
		else if (message.startsWith("\u001E")) {
			// Sonderbehandling der Fortschrittsanzeige
			inselZalvitroApplication().setProgress(Integer.parseInt(message.substring(10)));
		}
	}

	@Override
	protected void process(List<String> messages) {
		inselZalvitroApplication().println(String.join("\n", messages));
	}

	void blockCallBack(int ubn, int insz, double[] in, int outsz, double[] out) {
		if (ubnFinder == null) return;  // a run of an assigned .insel file has no blocks on screen
		// Suche die Produktor-Instanz an Hand ihrer UBN ...
		Block<?> block = (Block<?>)ubnFinder.find(ubn);

		// ... und lasse den Produktor dann mit den Ein-/Ausgangswerten den Simulationsschritt ausfuehren.
		block.stepInto(insz, in, outsz, out);

		// um die "Produktor"-Vorgaenge besser zu sehen, wird kurz angehalten
		try { Thread.sleep(400); } catch (InterruptedException e) {}

		block.stepOut();
	}

	/**
	 * Passes the current inputs and outputs to the Block with the given
	 * UserBlockNumber.
	 * @param ubn The UserBlockNumber of the Block.
	 * @param insz The number of inputs.
	 * @param in The inputs.
	 * @param outsz The number of outputs.
	 * @param out The outputs.
	 */
	void updateInOut(int ubn, int insz, double[] in, int outsz, double[] out) {
		if (ubnFinder == null) return;
		Block<?> block = (Block<?>)ubnFinder.find(ubn);
		
		block.updateInOut(insz, in, outsz, out);
	}

	private static final Color ERROR_COLOR = ColorValue.decode("Actions.Red");
	/**
	 * Marks the Block with the given UserBlockNumber as faulty.
	 * @param ubn The UserBlockNumber of the Block.
	 */
	void markBlock(int ubn) {
		if (ubnFinder == null) return;
		Block<?> block = (Block<?>)ubnFinder.find(ubn);
		
		block.mark(ERROR_COLOR);
	}

	/* Getter */
	InselNetwork getInselNetwork() {
		return inselModel;
	}

	private InselZalvitro inselZalvitroApplication() {
		return inselApplication;
	}
}
