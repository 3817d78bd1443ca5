/*
 * Runs an INSEL simulation on a SwingWorker background thread through native methods, and maps
 * block-level calls back onto the model. An instance is built either from an in-memory network or
 * from a model file path. For a network, doInBackground writes a temporary executable file, pauses
 * autosaving and resets each block's simulation state before startInsel runs. startInsel receives
 * this object as its bridge argument. done restarts autosaving, removes the temporary file and
 * tells the application the run has finished.
 */
package eu.zalvino.zalvitro;

import de.zalvitro.network.ColorValue;
import de.zalvitro.network.Network;

import eu.zalvino.block.Block;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.SwingWorker;

public class InselBridge extends SwingWorker<Integer,String> {

public native int startInsel(Object bridge, String file, String options, String options2);
public native int setRunBit(final int val);
public native int getRunBit();
public native String getPath(final int n);

private static final Color ERROR_COLOR = ColorValue.decode("Actions.Red");
private final InselZalvitro inselApplication;
private final InselNetwork inselModel;
private final String assignedInselModel;
private Network.KeyFinder ubnFinder;
private String options, options2;
int oldRunBit;

/**
 * Sets every final reference to null and leaves options and ubnFinder unset.
 */
public InselBridge() {
	super();
	inselApplication = null;
	inselModel = null;
	assignedInselModel = null;
}
	
/**
 * Network variant: the model file path is produced later in doInBackground, and ubnFinder finds
 * Block entities by their userBlockNumber for the per-block methods below.
 */
InselBridge(final InselNetwork m, final String options) {
	inselApplication = (InselZalvitro)m.application();
	inselModel = m;
	assignedInselModel = null;
	ubnFinder = m.createKeyFinder(Block.class, "userBlockNumber");
	this.options=options;
}

/**
 * File variant: it has no network and no ubnFinder, so only the given path and options are passed
 * to startInsel.
 */
InselBridge(final InselZalvitro a, final String modelFile, final String options) {
	inselApplication = a;
	inselModel = null;
	assignedInselModel = modelFile;
	this.options=options;
}

@Override
public Integer doInBackground() throws Exception {
	String modelFile = assignedInselModel;
	options2 = "";

	// A null path means this worker was built from a network, which has to be written out before
	// it can run.
	if (modelFile==null) {
		inselModel.application().println("Compiling " + inselModel.fileName() + " ...");

		options2="";
		assert inselModel!=null;
		File inselFile = null;
		try {
			final InselZalvitro a = inselZalvitroApplication();
			inselFile = inselModel.createTemporaryExecutableInselFile();
			inselModel.writeInselFile(inselFile, true);
			modelFile = inselFile.getAbsolutePath();
			a.setMessageText(a.i18n("TEXT-temporary-file", modelFile));
		} catch (IOException ex) {
			ex.printStackTrace();
			// If the file can't be created or written, the run ends with result 0 and startInsel
			// is never called.
			return 0;
		}
		// Autosaving stops only once the file has been written successfully; done starts it again.
		inselModel.stopAutosaving(false);
		for (Block<?> b : inselModel.allClientsOfClass(Block.class)) {
			b.resetSimulation();
		}
		
	}

	assert modelFile!=null;
	// Progress is reset to 0 before the native run, and toStdOut updates it from progress lines.
	inselZalvitroApplication().setProgress(0);	
	final int result = startInsel(this, modelFile, options, options2);
	return result;
}

@Override
protected void done() { 
	super.done();
	// Only the network variant has autosaving and a temporary file to clean up.
	if (inselModel !=null) {
		inselModel.startAutosaving();
		inselModel.deleteTemporaryExecutableInselFileIfAny();
	}
	inselZalvitroApplication().simDone();
	System.gc();
}

void toStdOut(final String line) {
	final char firstChar = line.charAt(0);
	// lines starting with a control character carry progress information
	if (firstChar==29 || firstChar==30) {
		if (line.startsWith(""))
		inselZalvitroApplication().setProgress(Integer.parseInt(line.substring(10)));
	} else {
		inselZalvitroApplication().println(line);
	}
	// Every line, whether progress or plain output, is also published as an interim SwingWorker
	// chunk.
	publish(line);
}

void blockCallBack(int ubn, int insize, double[] in, int outsize, double[] out) {
	final Block<?> b = (Block<?>)ubnFinder.find(ubn);
	b.stepInto(insize, in, outsize, out);
	try {
		// The block stays stepped into for 400 ms before stepOut; an interrupt only ends the wait
		// early.
		Thread.sleep(400);
	} catch (InterruptedException _ex) {
	}
	b.stepOut();
}

void updateInOut(int ubn, int insize, double[] in, int outsize, double[] out) {
	final Block<?> b = (Block<?>)ubnFinder.find(ubn);
	b.updateInOut(insize, in, outsize, out);
}

void markBlock(int ubn) {
	final Block<?> b = (Block<?>)ubnFinder.find(ubn);
	// Marks the block with the red error colour decoded once for the class.
	b.mark(ERROR_COLOR);
}

InselNetwork getInselNetwork() {
	return inselModel;
}

private InselZalvitro inselZalvitroApplication() {
	return inselApplication;
}

}
