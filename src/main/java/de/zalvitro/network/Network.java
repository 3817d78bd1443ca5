package de.zalvitro.network;

import com.ctc.wstx.sr.BasicStreamReader;
import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;

import de.zalvitro.network.actions.Revertable;
import de.zalvitro.network.actions.Savable;
import de.zalvitro.network.routing.RoutingPolicy;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.XMLConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.codehaus.stax2.validation.XMLValidationSchema;
import org.codehaus.stax2.validation.XMLValidationSchemaFactory;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/** A ZalviTro-Network encapsulates a number of entities that conform to a specific entity model.
 *<p> {@link NetworkApplication#createNetwork()} can be overridden, maybe for the purpose of providing an overriding Network that goes together with
 * an overriding Entity-class or with an overriding {@link de.zalvitro.network.actions.NetworkAction}.</p>
 *<p>On the level of Network, functions for storing entities from different layouts as a whole are provided, as well as auxiliary
 * functions for inserting new entities.</p>
 */
public class Network implements Lookup.Provider {
	/**
	 * Depth of the undo history passed to the UndoManager.
	 */
	private static final int MAX_UNDOS = 20;
	/**
	 * Pasted fragments are snapped to multiples of this value in loadIntoFrom.
	 */
	protected static final int GRID_SIZE = 9;
	/** Handy alias for a static, convenient Random-instance */
	static final Random RND = new Random();
	/** Icons are put into an in-memory store to avoid multiple loading and multiple memory consumption of the same icon */
	private static final HashMap<String,ImageIcon> ICONS = new HashMap<String,ImageIcon>();

	/**
	 * Icons are cached per name. If loadIcon returns null, nothing is stored, and the next call
	 * tries to load again.
	 */
	static ImageIcon getIcon(String name) {
		return ICONS.computeIfAbsent(name, n -> UIUtilities.loadIcon(Network.class, "icons/" + n));
	}

	/**
	 * Anonymous classes have an empty simple name, so this walks up to the first named superclass.
	 * For example, an anonymous subclass of Foo gives "Foo".
	 */
	static String simpleClassName(Class<?> clientClass) {
		String result = clientClass.getSimpleName();
		return result.length() == 0 ? simpleClassName(clientClass.getSuperclass()) : result;
	}

	//////////////////////////////////////////////////////////////
	// Infrastructure for Initialization
	
	/** The application that this network belongs to */
	private final NetworkApplication application;

	//////////////////////////////////////////////////////////////
	// Infrastructure for long-lived references publishing facts about the Network (lookup)
	
	/** Global lookup for getting data from the Network through a long-lived reference.
	 * An interested party only needs to hold on to the Lookup-instance from {@link #getLookup()} and can request
	 * the current values whenever it needs them. The Network itself keeps the content up to date
	 * (e.g. the save and revert actions while the network has unsaved changes). */
	private final Lookup lookup;
	/** Corresponding lookupContent to the overall lookup */
	private final InstanceContent lookupContent;
	private final Savable fileSaver;
	private final Revertable fileReverter;
	
	//////////////////////////////////////////////////////////////
	// Infrastructure for entity storage
	
	/** Current file for disk storage of the document that is represented by the network */
	private File file = null;
	/** Version of the on-disk-file. */
	private int fileVersion;
	/**
	 * The autosave timer fires to initiate the autosaving process of a network
	 * if the appropriate autosave settings were followed.
	 */
	private final Timer autosaveTimer;
	private File autosaveFile;
	private File autosaveLocationFile;
	private int newDocId;
	private boolean networkChanged;
	/** Running ID used for assigning internal entity IDs */
	private int internalEntityIdNext;
	/** 'Relative directory' for the file. See also {@link #baseDir()} */
	private File baseDirSpec = null;
	/** Current state of the Client */
	private byte clientState;
	/** The entity types encountered so far, by client class. */
	private final HashMap<Class<?>, EntityType<?>> clientTypes;
	private final ArrayList<NetworkLayout> networkLayouts;
	private final UndoManager undoManager;
	/** Tree model for the tree of 'Network classes' (root in {@link #typesRoot()}) which the Network-instance
		supports.
	 */
	private final DefaultTreeModel typesTreeModel;
	/** Number of entity types that currently have too few entities */
	private int typesWithMissingEntitiesCount;
	public static final String XML_ENCODING = "UTF-8";

	public UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * Produces the same XML as a full save, but held in memory. Resetting the counter to 0
	 * satisfies the assertion in storeTo and numbers the entities from 0.
	 */
	byte[] captureSnapshot() throws XMLStreamException {
		Set<EntityClient> clients = new LinkedHashSet<EntityClient>();
		for (EntityType<? extends EntityClient> type : clientTypes.values()) {
			clients.addAll(type.clients()); 
		}
		internalEntityIdNext = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
		storeTo(out, null, clients, null);
		return out.toByteArray();
	}

	/**
	 * Writes the snapshot to a temp file, loads it into a new Network and then closes this
	 * network's editors. On success the returned Network takes this one's place. On failure an
	 * error is shown and null is returned.
	 */
	public Network restoreFromSnapshot(byte[] snapshot) {
		// The file, document id, undo stacks and view position are captured first, because closing
		// editors and replacing the network would lose them.
		File originalFile = getFile();
		int originalNewDocId = newDocId;
		Deque<byte[]> savedUndoStack = undoManager.getUndoStackCopy();
		Deque<byte[]> savedRedoStack = undoManager.getRedoStackCopy();
		List<NetworkEditorPanel> panels = application.openPanelsOn(this);
		Point viewPosition = panels.isEmpty() ? null : panels.get(0).getViewport().getViewPosition();
		for (EntityType<? extends EntityClient>type : clientTypes.values()) {
			type.closeAllEntityEditors();
		}
		Container contentPane = application.getUIProvider().mainFrame().getContentPane();
		// The content pane stays hidden while editors are closed and reopened. Every path below
		// makes it visible again, including the failure path.
		contentPane.setVisible(false);
		try {
			File tempFile = File.createTempFile("undo_", "." + application.getNetworkDocExtension(), application.getTmpDir());
			tempFile.deleteOnExit();
			try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile), 512)) {
				out.write(snapshot);
			}
			Network restored = application.createNetwork();
			// The load happens before doClose. If the file cannot be read, the current network
			// editors stay open.
			restored.loadFrom(tempFile);
			doClose();
			for (NetworkLayout networkLayout : restored.networkLayouts()) {
				restored.createNetworkEditor(networkLayout);
			}
			// loadFrom has set the temp file as the file, so it is replaced by the original file
			// or the original new-document id.
			if (originalFile != null) {
				restored.setFile(originalFile);
			} else {
				restored.setFileNull(originalNewDocId);
			}
			restored.undoManager.restoreStacks(savedUndoStack, savedRedoStack);
			// Marked as changed, since the restored state need not match what is on disk.
			restored.setNetworkChanged(true);
			if (viewPosition != null) {
				List<NetworkEditorPanel> restoredPanels = application.openPanelsOn(restored);
				if (!restoredPanels.isEmpty()) {
					NetworkEditorPanel restoredPanel = restoredPanels.get(0);
					// Deferred with invokeLater so it runs after the events already queued for the
					// new editor. The pane is shown in the same step, together with the restored
					// position.
					SwingUtilities.invokeLater(() -> {
						restoredPanel.getViewport().setViewPosition(viewPosition);
						contentPane.setVisible(true);
					});
				} else {
					contentPane.setVisible(true);
				}
			} else {
				contentPane.setVisible(true);
			}
			// Deleted here on success. deleteOnExit covers the failure path.
			tempFile.delete();
			return restored;
		} catch (Exception ex) {
			contentPane.setVisible(true);
			application.showErrorDialog(null, "ERROR-ReadingXMLFile", ex, originalFile);
		}
		return null;
	}

	//////////////////////////////////////////////////////////////
	// Infrastructure for file I/O

	public void revert() {
		// Revert is only meaningful with a file. setNetworkChanged only publishes fileReverter
		// when a file exists.
		assert file != null;
		if (application.showDecisionDialog(null, "DIALOG-FileRevert", fileName())) {
			File f = getFile();
			// The network is reopened from disk rather than reloaded in place.
			doClose();
			application.openFile(f);
		}
	}

	public boolean saveAs() {
		File f = application.getUIProvider().askForFile(true, false, false, null, application.getNetworkDocFilter(), new File(application.getRecentDocDir(), fileName()));
		if (f == null) {
			return false;
		}
		// The extension is appended when missing. For example, "plan" becomes "plan" plus "." plus
		// the document extension.
		String ext = "." + application.getNetworkDocExtension();
		String fStr = f.getPath();
		if (!fStr.endsWith(ext)) {
			f = new File(f + ext);
		}
		Network alreadyOpen;
		// A file already open in another network is refused. Saving onto this network's own file
		// skips the overwrite question below.
		if ((alreadyOpen = application().networkAlreadyOpenOnFile(f)) != null && alreadyOpen != this) {
			application().showInfoDialog(null, "DIALOG-FileAlreadyOpen", f.toString());
			return false;
		}
		if (alreadyOpen == null && f.exists() &&
			!application().showDecisionDialog(null, "DIALOG-FileAlreadyExists", f.toString()))
		{
			return false;
		}
		application.setRecentDocDir(f.getParentFile());
		doSave(f, true);
		return true;
	}

	public boolean save() {
		if (file == null) {
			return saveAs();
		}
		doSave(file, false);
		return true;
	}

	private void doSave(File file, boolean wasSaveAs) {
		try {
			doSave(file);
			// Clearing the changed flag stops autosaving, deletes the autosave files and removes
			// save and revert from the lookup.
			setNetworkChanged(false);
			if (wasSaveAs) {
				// setFile also recomputes the autosave paths from the new name.
				setFile(file);
			}
			application.getUIProvider().registerRecentFile(file);
			application.setMessageText(application.i18n("STATUS-FileSaved", filePath()));
		} catch (Exception ex) {
			application.showErrorDialog(null, "ERROR-WritingXMLFile", ex, file);
		}
	}

	private void doSave(File file) throws XMLStreamException, FileNotFoundException, IOException {
		Set<EntityClient> clients = new LinkedHashSet<EntityClient>();
		for (EntityType<? extends EntityClient> type : clientTypes.values()) {
			clients.addAll(type.clients());
		}
		// Ids are renumbered from 0 on every save, so file ids start at first-id = 0.
		internalEntityIdNext = 0;
		try (BufferedOutputStream underlyingStream = new BufferedOutputStream(new FileOutputStream(file), 512)){
			storeTo(underlyingStream, null, clients, null);
		}
	}

	public void setNetworkChanged(boolean changed) {
		// Returns early when the flag does not change, so the save and revert objects are never
		// added to the lookup twice.
		if (networkChanged == changed) {
			return;
		}
		networkChanged = changed;
		if (networkChanged) {
			startAutosaving();
			lookupContent.add(fileSaver);
			if (getFile() != null) {
				lookupContent.add(fileReverter);
			}
		} else {
			stopAutosaving(true);
			lookupContent.remove(fileSaver);
			lookupContent.remove(fileReverter);
		}
	}

	/** Start automatic 'autosaving' of the network at regular time intervals. */
	public void startAutosaving() {
		if (autosaveTimer != null && !autosaveTimer.isRunning()) {
			autosaveTimer.start();
		}
	}

	/** Stop 'autosaving', particularly just before closing a document.
	 * @param doDeleteAutosaveFiles if true: delete the autosave file and its location file */
	public void stopAutosaving(boolean doDeleteAutosaveFiles) {
		// The autosave files are only deleted while the timer runs. The timer is started when the
		// network becomes changed.
		if (autosaveTimer != null && autosaveTimer.isRunning()) {
			autosaveTimer.stop();
			if (doDeleteAutosaveFiles) {
				autosaveFile.delete();
				autosaveLocationFile.delete();
			}
		}
	}

	protected void autosave() {
		try {
			// The location file holds the document's path. It is written only if it does not exist
			// yet, so once per pair of autosave paths.
			if (getFile() != null && !autosaveLocationFile.exists()) {
				NetworkApplication.writeStringToFile(autosaveLocationFile, filePath());
			}
			// Failures are ignored. The next timer tick tries again.
			doSave(autosaveFile);
			application.setMessageText(application.i18n("STATUS-FileAutoSaved", fileName()));
		} catch (Exception ignore) {
			// Do not notify user.
		}
	}

	/**
	 * The autosave name is the file name without the document extension, with '<', '>' and ' '
	 * replaced by '_', followed by the current time in milliseconds. For example, "My plan"
	 * becomes "My_plan" plus the milliseconds, then the extension.
	 */
	private void determineAutosavePaths() {
		String ext = "." + application.getNetworkDocExtension();
		String fn = fileName();
		if (fn.endsWith(ext)) {
			fn = fn.substring(0, fn.length() - ext.length());
		}
		fn = fn.replace('<', '_');
		fn = fn.replace('>', '_');
		fn = fn.replace(' ', '_');
		fn = fn + String.valueOf((new Date()).getTime());
		autosaveFile = new File(application.getTmpDir(), fn + "." + application.getNetworkDocExtension());
		autosaveLocationFile = NetworkApplication.createFileWithExtension(autosaveFile, "location");
	}

	public boolean confirmClose() {
		if (isNetworkChanged()) {
			String[] options = { application.i18n("DIALOG-Save"), application.i18n("DIALOG-Discard"), application.i18n("DIALOG-CancelClose") };
			int result = application.showOptionDialog(null, "DIALOG-NetworkDiscardOrSave", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, options, options[0], fileName());
			// Indexes follow the options array: 0 is save, 1 is discard, 2 is cancel. Closing the
			// dialog counts as cancel. Discard falls through to true.
			if (result == JOptionPane.CLOSED_OPTION || result == 2) {
				return false;
			} else if (result == 0) {
				return save();
			}
		}
		return true;
	}

	public boolean close() {
		if (confirmClose()) {
			doClose();
			return true;
		}
		return false;
	}

	private void doClose() {
		for (NetworkEditorPanel nep : application.openPanelsOn(this)) {
			application.getUIProvider().closeNetworkEditor(nep, false);
		}
	}

	/**
	 * Because a hash set is used, entities reached from several clients are kept once, and order
	 * is not kept.
	 */
	Set<EntityClient> clientsWithDescendants(Collection<EntityClient<?>> clients) {
		Set<EntityClient> clientsWithDescendants = new HashSet<>();
		for (EntityClient<?> cl : clients) {
			clientsWithDescendants.addAll(cl.e().meAndAllDescendants());
		}
		return clientsWithDescendants;
	}

	List<Entity<?>> collectEntities(Collection<EntityClient<?>> clients) {
		ArrayList<Entity<?>> result = new ArrayList<>(clients.size());
		for (EntityClient<?> client : clients) {
			result.add(client.e());
		}
		return result;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Infrastructure for storage of the network and partial networks in XML format (Streaming XML)
	
	private static XMLOutputFactory XML_OUTPUT_FACTORY = null;
	private static XMLInputFactory XML_INPUT_FACTORY = null;
	private static TransformerFactory TRANSFORMER_FACTORY = null;
	private static final HashMap<Class<? extends Network>,Transformer> ZALVITRO_FILE_PREPROCESSORS = new HashMap<>();
	private static final HashMap<Class<? extends Network>,XMLValidationSchema> VALIDATION_SCHEMATA = new HashMap<>();

	public static TransformerFactory transformerFactory() {
		// Created lazily and shared by all networks. The cast requires the platform's default
		// factory to be a SAXTransformerFactory.
		if (TRANSFORMER_FACTORY == null) {
			TRANSFORMER_FACTORY = (SAXTransformerFactory)TransformerFactory.newInstance();
			try {
				// Do not resolve external DTDs and entities of transformed documents
				TRANSFORMER_FACTORY.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			} catch (IllegalArgumentException ex) {
				// Attribute not supported by this implementation
			}
		}
		return TRANSFORMER_FACTORY;
	}

	public static XMLOutputFactory xmlOutputFactory() {
		if (XML_OUTPUT_FACTORY == null) {
			XML_OUTPUT_FACTORY = WstxOutputFactory.newInstance();
		}
		return XML_OUTPUT_FACTORY;
	}

	private static XMLInputFactory xmlInputFactory() throws IOException, XMLStreamException {
		if (XML_INPUT_FACTORY == null) {
			XML_INPUT_FACTORY = WstxInputFactory.newInstance();
			// The parser itself does not process the DOCTYPE. Validation against the network DTD
			// is attached per reader in loadIntoFrom.
			XML_INPUT_FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XML_INPUT_FACTORY.setProperty(XMLInputFactory.IS_VALIDATING, true);
		}
		return XML_INPUT_FACTORY;
	}

	/**
	 * Stops at the first end tag with that name, even if it belongs to a nested element of the
	 * same name. The reader stays on that tag. Returns false at the end of the document.
	 */
	public static boolean skipToNextEndElement(XMLStreamReader reader, String localName) throws XMLStreamException {
		while (reader.hasNext()) {
			if (reader.isEndElement() && localName.equals(reader.getLocalName())) {
				return true;
			}
			reader.next();
		}
		return false;
	}

	/**
	 * Skips text, comments and end tags up to the next start tag and leaves the reader on it, so
	 * its attributes can still be read. A start tag with another name is not consumed.
	 */
	public static boolean isNextStartElement(XMLStreamReader reader, String localName) throws XMLStreamException {
		while (reader.hasNext() && !reader.isStartElement()) {
			reader.next();
		}
		return reader.isStartElement() && localName.equals(reader.getLocalName());
	}

	/**
	 * Returns the index in localNames of the matching name. Returns -1 for no match or at the end
	 * of the document.
	 */
	public static int isNextStartElementOneOf(XMLStreamReader reader, String ... localNames) throws XMLStreamException {
		while (reader.hasNext() && !reader.isStartElement()) {
			reader.next();
		}
		if (reader.isStartElement()) {
			String locName = reader.getLocalName();
			for (int i = 0; i < localNames.length; i++) {
				if (localNames[i].equals(locName)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static String charDataOfNextElement(XMLStreamReader reader, String localName) throws XMLStreamException {
		return isNextStartElement(reader, localName)
				? reader.getElementText()
				: null;
	}

	public static void writeCharDataElement(XMLStreamWriter writer, String elemName, String txt) throws XMLStreamException {
		writer.writeStartElement(elemName);
		writer.writeCharacters(txt);
		writer.writeEndElement();
	}

	/**
	 * Holds an entity's outgoing links as file ids while loading, until every entity exists and
	 * ids can be resolved. The two lists are parallel: entry i of each belongs together. Both are
	 * null when the entity has no link.
	 */
	static class EntitySurrogate {
		private final Entity<?> sourceEntity;
		private ArrayList<AssociationType<?>> associationTypeList;
		private ArrayList<Integer> targetEntityIDList;

		EntitySurrogate(Entity<?> source) {
			sourceEntity = source;
			this.associationTypeList = null;
			this.targetEntityIDList = null;
		}

		void add(AssociationType<? extends EntityClient> assocType, int targetID) {
			if (associationTypeList == null) {
				associationTypeList = new ArrayList<AssociationType<?>>(8);
				targetEntityIDList = new ArrayList<Integer>(8);
			}
			associationTypeList.add(assocType);
			targetEntityIDList.add(targetID);
		}

		Entity<?> getSourceEntity() {
			return sourceEntity;
		}
	
		private List<AssociationType<?>> getAssociationTypeList() {
			return associationTypeList;
		}

		private ArrayList<Integer> getTargetEntityIDList() {
			return targetEntityIDList;
		}
	}

	/** Initialize {@link #newDocId} and the autosaver
	 * @param id value of {@link #newDocId}
	 */
	void initNewDocId(int id) {
		newDocId = id;
		determineAutosavePaths();
	}

	/** Store all clients given by their entities to the given Writer XML formatted
	 * @param out output stream for the XML contents
	 * @param schemaURL URL for the XML-StreamWriter-internal schema reference. May be null
	 * @param clientsToStore clients whose entities are to be stored for the purpose of storing the subset of all entities
	 * @param layoutToStore layout whose geometry of the stored clients is written, or null to write all layouts
	 */
	void storeTo(OutputStream out, String schemaURL, Set<EntityClient> clientsToStore, NetworkLayout layoutToStore) throws XMLStreamException {
		// Full stores (layoutToStore null) must number from 0. Partial stores continue from the
		// current counter. first-id tells the loader the offset.
		assert (internalEntityIdNext == 0) == (layoutToStore == null);
		XMLStreamWriter writer = xmlOutputFactory().createXMLStreamWriter(out, XML_ENCODING);
		writer.writeStartDocument(XML_ENCODING, "1.0");
		writer.writeCharacters("\n");
		writer.writeComment(" XML for representing entities of a ZalviTro Network with their attributes and relationships");
		writer.writeCharacters("\n\n");
		writer.writeStartElement("zalvitro-network");
		writer.writeNamespace("xlink", "http://www.w3.org/1999/xlink");
		writer.writeAttribute("client-class", application.getClass().getName());
		writer.writeAttribute("client-class-version", String.valueOf(currentFileVersion()));
		writer.writeAttribute("first-id", Integer.toString(internalEntityIdNext));
		writer.writeAttribute("entity-count", Integer.toString(clientsToStore.size()));
		if (schemaURL != null) {
			writer.writeCharacters("\n");
			writer.writeEmptyElement("schema");
			writer.writeAttribute("xlink:href", schemaURL);
		}
		// All ids are assigned in a first pass, before any entity is written, so references
		// between entities are written with their final ids.
		for (EntityClient ec : clientsToStore) {
			ec.e().setInternalID(internalEntityIdNext++);
			// Incomplete entities are only reported; they are still stored.
			if (layoutToStore == null && ec.e().incompleteAssocTypesCount() > 0) {
				String msg = "Incomplete entity " + ec.getClass().getSimpleName() + " (id _" + ec.e().getInternalID() +
						", in layout: " + networkLayouts.get(0).contains(ec) + ")";
				NetworkApplication.getLogger().warning(msg);
				application.println("WARNING: " + msg + ". Please report the last actions with the .zalvitro file.");
			}
		}
		for (EntityClient ec : clientsToStore) {
			ec.e().storeTo(writer);
		}
		// A full store writes every layout. A partial store writes only the geometry of the stored
		// clients in the given layout.
		if (layoutToStore == null) {
			writer.writeCharacters("\n\n");
			writer.writeComment(" One or more layouts of the ZalviTro Network above ");
			for (NetworkLayout layout : networkLayouts()) {
				layout.storeTo(writer);
			}
		} else {
			writer.writeCharacters("\n\n");
			writer.writeComment(" Geometry of stored entities ");
			layoutToStore.storeClientsTo(writer, clientsToStore);
		}
		writer.writeCharacters("\n");
		// The hook writes inside the root element, after all entities and layouts.
		storeCustomNetworkDataTo(clientsToStore, writer);
		writer.writeEndElement();
		writer.writeCharacters("\n");
		writer.writeEndDocument();
		writer.close();
	}

	public void loadFrom(File f)
	throws    IOException, TransformerException, XMLStreamException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		setFile(f);
		// While the field is held at true, any setNetworkChanged(true) during loading returns
		// early. Autosaving therefore does not start, and save and revert are not published.
		networkChanged = true;
		try (BufferedInputStream underlyingStream = new BufferedInputStream(new FileInputStream(f), 512)) {
			loadIntoFrom(underlyingStream, null, null);
		}
		networkChanged = false;
	}

	/** Load the given clients from the stream, and return them as a list.
	 * @param inStream source stream from which data is to be loaded
	 * @param originOfCopy this is {@code null} if the objects do not come from a copy&paste-action. If they do come from a
	 * copy&paste-action, then this the origin of the copy
	 * @param targetLayout if not null, then there are things from the stream clipboard that we want to insert into an existing EditorPanel
	 * @return the list of clients that are now loaded from the stream
	 */
	List<EntityClient> loadIntoFrom(InputStream inStream, Point originOfCopy, NetworkLayout targetLayout)
	throws    IOException, TransformerException, XMLStreamException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// Both are null for a file load and both are non-null for a paste.
		assert (targetLayout == null) == (originOfCopy == null);
		// Prepare pre-process if one has been declared
		InputStream preProc = zalvitroFilePreprocessor();
		// The preprocessing stylesheet is compiled once per Network subclass and cached. The whole
		// input is transformed into memory before parsing.
		if (preProc != null) {
			Transformer transformer = ZALVITRO_FILE_PREPROCESSORS.get(this.getClass());
			if (transformer == null) {
				transformer = transformerFactory().newTransformer(new StreamSource(preProc));
				ZALVITRO_FILE_PREPROCESSORS.put(this.getClass(), transformer);
			}
			// Pre-process the file from inStream and overwrite inStream with the pre-processed file in memory
			ByteArrayOutputStream preProcStream = new ByteArrayOutputStream();
			transformer.transform(new StreamSource(inStream), new StreamResult(preProcStream));
			preProcStream.close();
			inStream = new ByteArrayInputStream(preProcStream.toByteArray());
		}
		// Load and enforce the validation schema to enforce a valid XML that is matched to the DTD
		XMLValidationSchema validationSchema = VALIDATION_SCHEMATA.get(this.getClass());
		// The DTD schema is built once per Network subclass from networkDTD() and cached.
		if (validationSchema == null) {
			try (InputStream dtdStream = networkDTD()) {
				validationSchema = XMLValidationSchemaFactory.newInstance(
							XMLValidationSchema.SCHEMA_ID_DTD
						).createSchema(
							dtdStream,
							XML_ENCODING // UTF-8 expected
						);
			}
			VALIDATION_SCHEMATA.put(this.getClass(), validationSchema);
		}
		XMLStreamReader reader = xmlInputFactory().createXMLStreamReader(inStream, XML_ENCODING);
		((BasicStreamReader)reader).validateAgainst(validationSchema);
		// Load clients that are to be loaded
		if (!isNextStartElement(reader, "zalvitro-network")) {
			throw new IOException(application.i18n("ERROR-NoZalviTroXML"));
		}
		String clientClassName = reader.getAttributeValue(null, "client-class");
		// Files written by another application class are rejected.
		if (!clientClassName.equals(application.getClass().getName())) {
			throw new IOException(application.i18n("ERROR-WrongZalviTroClient", application.getClass().getName(), clientClassName));
		}
		fileVersion = Integer.parseInt(reader.getAttributeValue(null, "client-class-version"));
		int firstIdOfStoredEntities = Integer.parseInt(reader.getAttributeValue(null, "first-id"));
		int entityCount = Integer.parseInt(reader.getAttributeValue(null, "entity-count"));
		reader.next();
		if (isNextStartElement(reader, "schema")) {
			reader.getAttributeValue(null, "xlink:href");  // Ignored here
			reader.next();
		}
		// The surrogate array is sized by entity-count. Stored ids must run from first-id to
		// first-id + entity-count - 1, each exactly once, for both passes to work.
		EntitySurrogate[] tempEntities = new EntitySurrogate[entityCount];
		List<EntityClient> newClients = new ArrayList<>(entityCount);
		while (isNextStartElement(reader, "entity")) {
			String className = reader.getAttributeValue(null,  "class");
			EntityClient client = createClient(className);
			newClients.add(client);
			// May throw MultiplicityException. The entity gets a fresh internal id; the file id is
			// only used for the mapping below.
			Entity e = insertImpl(client);
			String idStr = reader.getAttributeValue(null, "id");
			reader.next();
			EntitySurrogate tempEntity = e.loadFrom(reader);
			// For example, stored id 42 with first-id 40 goes to slot 2.
			tempEntities[Entity.idFromXML(idStr) - firstIdOfStoredEntities] = tempEntity;
		}
		// Second pass: links are resolved only now, when every loaded entity exists.
		for (EntitySurrogate tempEntity : tempEntities) {
			List<AssociationType<?>> assocTypeList = tempEntity.getAssociationTypeList();
			Entity<?> e = tempEntity.getSourceEntity();
			if (assocTypeList != null) {
				ArrayList<Integer> targetIDList = tempEntity.getTargetEntityIDList();
				for (int i = 0; i < assocTypeList.size(); i++) {
					AssociationType<? extends EntityClient> at = assocTypeList.get(i);
					Association<? extends EntityClient> assoc = e.associationFor(at);
					int targetSurrogateIndex = targetIDList.get(i) - firstIdOfStoredEntities;
					// Link targets outside the loaded set are dropped without notice.
					if (targetSurrogateIndex >= 0 && targetSurrogateIndex < tempEntities.length) {
						Entity<? extends EntityClient> target = (Entity<? extends EntityClient>) tempEntities[targetSurrogateIndex].getSourceEntity();
						((Association) assoc).addImpl(target.client());
						// One-way associations also record a back link at the target.
						if (at.isOneWay()) {
							target.addBackLinkFor(e);
						}
					}
				}
			}
			e.initialize(false);
		}
		if (targetLayout == null) {
			// Release the existing layouts
			release();
			// Reads layouts from the file
			while (isNextStartElement(reader, "layout")) {
				String policyClassName = reader.getAttributeValue(null, "routing-policy");
				RoutingPolicy pol = application.routingPolicyByClassName(policyClassName);
				String str = reader.getAttributeValue(null, "show-name");
				// When the attribute is absent, show-name defaults to false and auto-display-new
				// defaults to true.
				boolean showName = str == null ? false : Boolean.valueOf(str);
				str = reader.getAttributeValue(null, "background-color");
				Color backgroundColor = ColorValue.decode(str);
				str = reader.getAttributeValue(null, "auto-display-new");
				boolean autoDisplayNew = str == null ? true : Boolean.valueOf(str);
				NetworkLayout networkLayout = createNetworkLayout(reader.getAttributeValue(null, "name"), showName, pol, backgroundColor, autoDisplayNew);
				reader.next();
				networkLayout.loadIntoFrom(reader, tempEntities, firstIdOfStoredEntities, new Point(0, 0));
				networkLayout.setLayoutsVisible(true, networkLayout.layoutsVisibleInZOrder());
				networkLayout.incrementDirtyRoutingCount();
			}
		} else {
			assert originOfCopy != null;
			if (isNextStartElement(reader, "layout")) {
				reader.next();
				// Integer division truncates toward zero onto the 9-pixel grid. For example, 100
				// becomes 99 and -5 becomes 0. The caller's Point is changed.
				originOfCopy.x = originOfCopy.x / GRID_SIZE * GRID_SIZE;
				originOfCopy.y = originOfCopy.y / GRID_SIZE * GRID_SIZE;
				List<EntityLayoutDefault> newLayouts = targetLayout.loadIntoFrom(reader, tempEntities, firstIdOfStoredEntities, originOfCopy);
				List<EntityClient<?>> topLevelClients = NetworkLayout.collectClients(newLayouts);
				// Keep only top-level clients, i.e. those that are not part of an aggregate
				for (Iterator<EntityClient<?>> iter = topLevelClients.iterator(); iter.hasNext();) {
					if (iter.next().e().aggregate() != null) {
						iter.remove();
					}
				}
				// targetLayout already holds newLayouts; add them to all other layouts
				for (NetworkLayout networkLayout : networkLayouts()) {
					if (networkLayout != targetLayout) {
						networkLayout.addEntityLayoutsFrom(newLayouts);
					}
					networkLayout.setLayoutsVisible(true, networkLayout.layoutsVisibleInZOrder());
					networkLayout.bringToFront(topLevelClients);
					networkLayout.incrementDirtyRoutingCount();
				}
			} else {
				assert false; // A copied fragment always contains a layout
			}
		}
		// The hook reads last, after all clients and layouts are loaded.
		loadCustomNetworkDataFrom(newClients, reader);
		return newClients;
	}

	protected int currentFileVersion() {
		return 1;
	}

	protected void addToLookup(Object obj) {
		lookupContent.add(obj);
	}

	protected void removeFromLookup(Object obj) {
		lookupContent.remove(obj);
	}
	
	/** This method is the hook for storing additional modelspecific Network data.
	 * It is only called, when all clients and the Network structure have already been stored.
	 * @param clientsToStore those clients that are part of the file to which the data is stored
	 * @param writer the destination to store into
	 */
	protected void storeCustomNetworkDataTo(Set<? extends EntityClient> clientsToStore, XMLStreamWriter writer)
	throws XMLStreamException
	{
		// Do nothing: Customizations are done by overriding of this method.
	}

	/** This method is the hook for loading additional modelspecific Network data.
	 * It is called after all clients and layouts have been loaded.
	 * @param newClients new clients to be loaded for this instance of the Network
	 * @param reader the reader to load from.
	 */
	protected void loadCustomNetworkDataFrom(List<? extends EntityClient> newClients, XMLStreamReader reader)
	throws XMLStreamException
	{
		// Do nothing: Customization can be done, if deemed required
	}

	protected InputStream networkDTD() throws IOException {
		return Network.class.getResourceAsStream("/resources/zalvitro-network-1.1.dtd");
	}

	protected InputStream zalvitroFilePreprocessor() throws IOException {
		return null;
	}

	/** Hook called before the aggregates of the given clients are changed.
	 * @param clients list of clients for which a change of their aggregates is intended
	 */
	public void changeOfAggregateStarted(List<? extends EntityClient> clients) {
		// Do nothing normally.
	}

	/** This function is to be used in cooperation with changeOfAggregateStarted.
	 * @param clients list of clients for which a change of their aggregates is intended
	 */
	public void changeOfAggregateFinished(List<? extends EntityClient> clients) {
		// Do nothing normally.
	}

	/**
	 * Hook called when shifting of entity layouts starts.
	 * @param shiftedLayouts layouts of those clients that are to be shifted
	 */
	protected void shiftingStarted(List<EntityLayout> shiftedLayouts) {
		// Do nothing. Call hook to be optionally overridden in a concrete Network
	}

	/**
	 * @param shiftedLayouts layouts of those clients that were shifted
	 */
	protected void shiftingStopped(List<EntityLayout> shiftedLayouts) {
		// Do nothing. Call hook to be optionally overridden in a concrete Network
	}

	//////////////////////////////////////////////////////////////
	// Basic functions of the Network
	
	void setFile(File newFile) {
		assert newFile.isAbsolute();
		// -1 marks that the network has a file.
		newDocId = -1;
		file = newFile;
		determineAutosavePaths();
		fireAspectChanged(Aspect.FILE_CHANGED);
	}

	/**
	 * initNewDocId computes the autosave paths while the old file is still set. The second call,
	 * after file = null, bases them on the new-document name.
	 */
	void setFileNull(int newDocId) {
		initNewDocId(newDocId);
		file = null;
		determineAutosavePaths();
		fireAspectChanged(Aspect.FILE_CHANGED);
	}

	/** Returns the application that this network belongs to */
	public NetworkApplication application() {
		return application;
	}

	/**
	 * Returns global lookup for getting interesting data from the Network through a long-lived reference.
	 * @return the Lookup that can be interrogated for interesting properties of the current Network instance
	 */
	public Lookup getLookup() {
		return lookup;
	}

	public File getFile() {
		return file;
	}
	
	public String fileName() {
		File f = getFile();
		return f == null
				? application.i18n("NAME-NewDocument", newDocId)
				: f.getName();
	}

	/** Returns the base directory to be used for all relative file designations.<br/>
	 * This is the directory of the file, or application.userDocumentDir() if there is no file.
	 * If baseDirSpec is set, it is returned if absolute, otherwise resolved against that directory.
	 * @return the base directory of this network
	 */
	File baseDir() {
		File absolutePart = (file == null) ? application.userDocumentDir() : file.getParentFile();
		if (baseDirSpec == null) {
			return absolutePart;
		}
		// For example, with the file in /a and baseDirSpec "img", the result is /a/img. An
		// absolute spec is returned unchanged.
		return baseDirSpec.isAbsolute() ? baseDirSpec : new File(absolutePart, baseDirSpec.getPath());
	}

	/** Resolve a file relative to the base directory of this Network (see {@link #baseDir()}).
	 * @param relative the relative or absolute file. A null value results in a null output.
	 * @return a file resolved relative to the base directory.
	 * If relative is absolute, relative is returned as is.
	 */
	public File resolveRelativeFile(File relative) {
		if (relative == null) {
			return null;
		}
		if (relative.isAbsolute()) {
			return relative;
		}
		return new File(baseDir(), relative.getPath());
	}

	/** Specifies how the 'base directory' of this network is determined (see {@link #baseDir()}).
	 * @param baseDirSpecification absolute base directory, or directory relative to the document's directory,
	 * or null for the document's directory itself
	 */
	public void specifyBaseDir(File baseDirSpecification) {
		baseDirSpec = baseDirSpecification;
	}

	public String filePath() {
		File f = getFile();
		if (f == null) {
			return application.i18n("NAME-NewDocument-TOOLTIP");
		}
		try {
			return f.getCanonicalPath();
		} catch (IOException ex) {
		}
		// If the canonical path cannot be determined, an empty string is returned.
		return "";
	}

	public String title() {
		return application.applicationName() + " :: " + (getFile() == null ? fileName() : filePath());
	}

	public int getFileVersion() {
		return fileVersion;
	}

	public <T extends EntityClient>Mult multiplicityOfType(Class<T> clientClass) {
		return typeOf(clientClass).multiplicity();
	}

	/** Whether this Network is complete as a whole.
	 * Complete also means here that all current types in the Network's EntityTypesRoot
	 * have Multiplicity-values that are consistent with the number of entities of that type.
	 * @return true if network is complete
	 */
	public boolean isComplete() {
		return !typesRoot().isIncomplete() && typesWithMissingEntitiesCount == 0;
	}
	
	public boolean isNetworkChanged() {
		return networkChanged;
	}

	public <T extends EntityClient> void setMultiplicityOfType(Class<T> clientClass, Mult mult) throws IllegalArgumentException {
		typeOf(clientClass).setMultiplicity(mult);
	}

	void incrTypesWithMissingEntitiesCount() {
		typesWithMissingEntitiesCount++;
		// CONSISTENCY fires only on the transitions from 0 to 1 and from 1 to 0.
		if (typesWithMissingEntitiesCount == 1) {
			fireAspectChanged(Aspect.CONSISTENCY);
		}
	}

	void decrTypesWithMissingEntitiesCount() {
		typesWithMissingEntitiesCount--;
		if (typesWithMissingEntitiesCount == 0) {
			fireAspectChanged(Aspect.CONSISTENCY);
		}
	}

	public boolean checkIfDeletionIsOK(Collection<Entity<?>> toBeDeleted) {
		int n = 0;
		for (Entity entity : toBeDeleted) {
			if (entity.isNotDeletable()) {
				n++;
			}
		}
		if (n == 0) {
			return true;
		}
		JOptionPane.showMessageDialog(null, new String[] {
				n == 1 ? "An entity vetoes its deletion!" : (n + " entities veto their deletion!")
			});
		return false;
	}

	public boolean checkIncompletenessForDeletion(Collection<Entity<?>> toBeDeleted) {
		HashMap<EntityType<? extends EntityClient>, Integer> delCount = new HashMap<>();
		for (Entity e : toBeDeleted) {
			// Each deleted entity counts against its own type and against every ancestor
			// EntityType.
			for (TreeNode node = e.getType(); node instanceof EntityType; node = node.getParent()) {
				EntityType<? extends EntityClient> type = (EntityType<? extends EntityClient>) node;
				Integer n = delCount.get(type);
				delCount.put(type, n == null ? 1 : n + 1);
			}
		}
		StringBuilder b = new StringBuilder();
		for (EntityType<? extends EntityClient> type : delCount.keySet()) {
			// A negative value means instances are missing. For [2..*] with 3 instances and 2
			// deleted: 1 remains, giving -1 and "Type: -1, ".
			int n = type.multiplicity().compareCount(type.allInstancesCount() - delCount.get(type));
			if (n < 0) {
				b.append(type.name());
				b.append(": ");
				b.append(n);
				b.append(", ");
			}
		}
		if (b.length() == 0) {
			return true;
		}
		// The last ", " becomes ". ", for example "A: -1, B: -2. ".
		b.setCharAt(b.length() - 2, '.');
		return JOptionPane.showConfirmDialog(
			null,
			new String[] {
				"Note that deleting these entities will leave the following entity types incomplete:",
				b.toString(),
				"Execute deletion?"
			},
			null,
			JOptionPane.YES_NO_OPTION
		) == JOptionPane.YES_OPTION;
	}

	//////////////////////////////////////////////////////////////
	// Basic functions of the Network
	
	<T extends EntityClient> EntityType<T> typeOf(Class<T> clientClass) {
		EntityType<T> type = (EntityType<T>) clientTypes.get(clientClass);
		if (type != null) {
			return type;
		}
		// Walks up the superclasses until a known type, a class that is not an EntityClient, or
		// AbstractEntityClient. The missing types are then created root-first, so each gets its
		// supertype. superType is null when no registered ancestor exists.
		ArrayList<Class<? extends EntityClient>> classHierarchy = new ArrayList<>();
		Class<? extends EntityClient> cc1;
		for (cc1 = clientClass;
			 !clientTypes.containsKey(cc1) && EntityClient.class.isAssignableFrom(cc1) && !AbstractEntityClient.class.equals(cc1);
			 cc1 = (Class<? extends EntityClient>)cc1.getSuperclass())
		{
			classHierarchy.add(cc1);
		}
		EntityType<? extends EntityClient> superType = clientTypes.get(cc1);
		Collections.reverse(classHierarchy);
		for (Class<? extends EntityClient> cc2 : classHierarchy) {
			type = new EntityType<T>(this, (Class<T>) cc2, superType);
			clientTypes.put(cc2, type);
			superType = type;
		}
		// Association types are finished only after the whole chain exists.
		for (Class<? extends EntityClient> c : classHierarchy) {
			clientTypes.get(c).finishAssociationTypes();
		}
		return type;
	}
	
	/** Add a new top-level entity type and register the insertion for tree traversal.
	 * @param t the type that is inserted as a node in the type tree
	 */
	void addBaseType(EntityType<? extends EntityClient> t) {
		typesRoot().add(t);
		notifyNewTreeNode(t);
	}

	/** Notify tree models that the given node has been inserted into a tree with the root given by {@link #typesRoot()}.
	 * New entity types are also announced to the types palette, if present.
	 * @param node the inserted node
	 */
	void notifyNewTreeNode(TreeNode node) {
		// The node must already be attached to its parent, since its index is reported to the tree
		// model.
		TreeNode parent = node.getParent();
		typesTreeModel.nodesWereInserted(
			parent,
			new int[] {
				parent.getIndex(node)
			}
		);
		if (node instanceof EntityType) {
			TypesPalettePanel typesPalettePanel = application().getTypesPalettePanel();
			if (typesPalettePanel != null) {
				typesPalettePanel.entityTypeAdded((EntityType)node);
			}
		}
	}

	/** Returns the EntityTypes root of the Network's EntityTypes tree.
	 * Clients should notify the model about changes where appropriate by {@link #notifyNewTreeNode(TreeNode)}.
	 * @return the root of the Network's EntityTypes
	 */
	TypesTreeNode.Root typesRoot() {
		return (TypesTreeNode.Root)typesTreeModel.getRoot();
	}

	/** Returns a fresh TreePath to a TypesTreeNode from this model's root.
	 * @param node the node that is the bottommost node of the TreePath
	 * @return a fresh TreePath to this node from this model's root
	 */
	TreePath typesTreePathTo(TreeNode node) {
		return new TreePath(typesTreeModel.getPathToRoot(node));
	}

	/** Returns a fresh TreePath consisting of this model's root only.
	 * @return a fresh TreePath to this model's root
	 */
	TreePath typesRootPath() {
		return new TreePath(typesTreeModel.getRoot());
	}

	DefaultTreeModel typesTreeModel() {
		return typesTreeModel;
	}

	//////////////////////////////////////////////////////////////
	// Network layouts
	
	public NetworkLayout defaultLayout() {
		// The constructor creates layout 0. After release() the list is empty until layouts are
		// created again.
		return networkLayouts.get(0);
	}

	public NetworkLayout[] networkLayouts() {
		return networkLayouts.toArray(new NetworkLayout[networkLayouts.size()]);
	}

	public void release() {
		stopAutosaving(true);
		for (NetworkLayout layout : networkLayouts) {
			layout.release();
		}
		networkLayouts.clear();
	}

	public NetworkLayout createNetworkLayout(String name, boolean showName, RoutingPolicy routingPolicy, Color backgroundColor, boolean autoDisplayNew) throws IllegalArgumentException {
		assert name != null;
		// The name is trimmed. Empty names are caught only by the assertion.
		name = name.trim();
		assert name.length() > 0;
		NetworkLayout newNetworkLayout = new NetworkLayout(this, name, showName, routingPolicy, backgroundColor, autoDisplayNew);
		networkLayouts.add(newNetworkLayout);
		return newNetworkLayout;
	}

	NetworkLayout newNetworkLayoutAsCopy(String newName, NetworkLayout originalNL) throws IllegalArgumentException {
		NetworkLayout newNL = createNetworkLayout(
			newName,
			originalNL.isNameShowing(),
			originalNL.routingPolicyImpl().getMyPolicy(),
			originalNL.getBackgroundColor(),
			originalNL.isAllowAutomaticDisplayOfNewObjects()
		);
		newNL.incrementDirtyRoutingCount();
		NetworkEditor newEditor = this.createNetworkEditor(newNL);
		newNL.addEntityLayoutsFrom(originalNL);
		newEditor.setVisible(true, newNL.layoutsVisibleInZOrder());
		return newNL;
	}

	public void deleteNetworkLayout(NetworkLayout networkLayout) {
		networkLayout.fireAspectChanged(NetworkLayout.Aspect.DELETED);
		networkLayout.release();
		networkLayouts.remove(networkLayout);
	}

	NetworkEditor createNetworkEditor(NetworkLayout networkLayout) {
		NetworkEditorPanel newEditor = new NetworkEditorPanel(networkLayout);
		application.getUIProvider().showNetworkEditor(newEditor);
		return newEditor.networkEditor();
	}

	//////////////////////////////////////////////////////////////
	// Entity creation
	
	public EntityClient createClient(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// Needs an accessible no-argument constructor. Loading goes through the application's
		// entity types loader.
		return Class.forName(className, false, application.getEntityTypesLoader()).asSubclass(EntityClient.class).newInstance();
	}

	/** Insert a new entity for the given client at some random position. If the given client is already in this Network, then do nothing.
	 * @param client the client to which the inserted element is assigned
	 * @param layouts insert for these layouts, or for all layouts, if empty
	 * @throws MultiplicityException if inserting an Entity for the given client would exceed the
	 * number of allowed entities
	 */
	public <T extends EntityClient> void insert(T client, NetworkLayout ... layouts)
	throws IllegalArgumentException, MultiplicityException
	{
		if (contains(client)) {
			return;
		}
		// x lies in 20..819 and y in 20..619.
		Point p = new Point(20 + RND.nextInt(800), 20 + RND.nextInt(600));
		insert(client, p.x, p.y, layouts);
	}

	/** Insert a new entity for the given client. If the given client is already in this Network, then do nothing.
	 * Force display of the inserted element
	 * @param client the client to which the inserted element is assigned
	 * @param x x coordinate for the position of the inserted entity
	 * @param y y coordinate for the position of the inserted entity
	 * @param layouts insert new entity for the given client into these layouts; for all layouts, if this parameter is empty
	 * @throws MultiplicityException if inserting an Entity for the given client would exceed the
	 * number of allowed entities
	 */
	public <T extends EntityClient> void insert(T client, int x, int y, NetworkLayout ... layouts)
	throws IllegalArgumentException, MultiplicityException
	{
		if (contains(client)) {
			return;
		}
		insert(client, x, y, 1, true, layouts);
	}

	/** Insert a new entity for the given client. If the given client is already in this Network, then do nothing.
	 * @param client the client to which the inserted element is assigned
	 * @param x x coordinate for the position of the inserted entity
	 * @param y y coordinate for the position of the inserted entity
	 * @param layer the layer index
	 * @param autoShowUp whether the inserted element is made visible
	 * @param layouts insert new entity for the given client into these layouts; for all layouts, if this parameter is empty
	 * @throws MultiplicityException if inserting an Entity for the given client would exceed the
	 * number of allowed entities
	 */
	public <T extends EntityClient> void insert(T client, int x, int y, int layer, boolean autoShowUp, NetworkLayout ... layouts)
	throws IllegalArgumentException, MultiplicityException
	{
		if (contains(client)) {
			return;
		}
		Entity<T> e = insertImpl(client);
		e.initialize(true);
		// Empty varargs means all layouts.
		if (layouts.length == 0) {
			layouts = networkLayouts();
		}
		for (NetworkLayout networkLayout : layouts) {
			networkLayout.add(client, x, y, layer);
			if (autoShowUp) {
				networkLayout.setVisibleRecursively(true, client);
			}
			networkLayout.bringToFront(networkLayout.layoutOf(client));
		}
		// Called last, after every layout holds the client.
		client.initializeEntity();
	}

	<T extends EntityClient> Entity<T> insertImpl(T client) throws MultiplicityException {
		// The runtime class selects the type, so subclass clients get their own type. Limits of
		// supertypes also apply. The check throws before an id is used.
		EntityType<T> type = typeOf((Class<T>) client.getClass());
		EntityType.MostRestricting restr = type.globallyAllowedCreations();
		if (restr.maxNumberOfNewEntities <= 0) {
			throw new MultiplicityException(
					"Creating an entity of type " + type + " would exceed the allowed number of entities for " + restr.mostRestrictingType);
		}
		// The counter only grows here. Saves renumber the entities from 0.
		return new Entity<T>(client, type, internalEntityIdNext++);
	}

	/** Check whether the given client is contained in this Network.
	 * @param ec EntityClient whose contained-check is asked for
	 * @return true iff ec is already a Client of this Network
	 */
	public boolean contains(EntityClient ec) {
		return ec != null && ec.e() != null && ec.e().network() == this;
	}

	public <T extends EntityClient> T[] allClientsOfClassInArray(Class<T> clientClass) {
		int s = clientsOfClassCount(clientClass);
		// The array is sized from the count before iterating, so the iteration must yield exactly
		// that many clients.
		T[] result = (T[]) Array.newInstance(clientClass, s);
		int i = 0;
		for (T client : allClientsOfClass(clientClass)) {
			result[i++] = client;
		}
		return result;
	}

	public <T extends EntityClient> Iterable<T> allClientsOfClass(Class<T> clientClass) {
		EntityType<T> type = (EntityType<T>) clientTypes.get(clientClass);
		return type == null ? Collections.<T>emptyList() : type.allClients();
	}

	public int clientsOfClassCount(Class<? extends EntityClient> clientClass) {
		EntityType<?> type = clientTypes.get(clientClass);
		return type == null ? 0 : type.allInstancesCount();
	}

	public int allClientsCount() {
		Iterator<TreeNode> iter = typesRoot().children().asIterator();
		int n = 0;
		while (iter.hasNext()) {
			EntityType topLevelType = (EntityType)iter.next();
			n += topLevelType.allInstancesCount();
		}
		return n;
	}

	/** Sets the new state for this Client and fires a {@link Aspect#CLIENT_STATE} notification.
	 * @param newState the new state
	 */
	public void setClientState(byte newState) throws IllegalArgumentException {
		// Together with the byte type, this allows 0..127.
		if (newState < 0) {
			throw new IllegalArgumentException("Illegal state of network client!");
		}
		clientState = newState;
		fireAspectChanged(Aspect.CLIENT_STATE);
	}

	byte clientState() {
		return clientState;
	}

	//////////////////////////////////////////////////////////////
	// Searching / Sorting

	public KeyFinder createKeyFinder(Class<? extends EntityClient> clientClass, String attributeName)
	throws IllegalArgumentException
	{
		return new KeyFinder(clientClass, attributeName);
	}

	public ValueFinder createValueFinder(Class<? extends EntityClient> clientClass, String attributeName)
	throws IllegalArgumentException
	{
		return new ValueFinder(clientClass, attributeName);
	}

	private abstract class Finder {
		Class<? extends EntityClient> classToSearchIn;
		AttributeType attributeType;
	
		@SuppressWarnings("unchecked")
		private Finder(Class<? extends EntityClient> clientClass, String attributeName) {
			classToSearchIn = clientClass;
			// typeOf creates the type if it is not known yet.
			attributeType = Network.this.typeOf(clientClass).attrTypeNamed(attributeName);
		}		
	}

	public class KeyFinder extends Finder {
	
		@SuppressWarnings("unchecked")
		private KeyFinder(Class<? extends EntityClient> clientClass, String attributeName) {
			super(clientClass, attributeName);
			if (!attributeType.isKey()) {
				throw new IllegalArgumentException(
						"Attribute '" + attributeName + "' in " + classToSearchIn + " is no key attribute!"
				);
			}
		}
	
		public EntityClient find(Comparable ... key) throws ClassCastException {
			return attributeType.findByKey(classToSearchIn, (Object[])key);
		}
	}

	public class ValueFinder extends Finder {
	
		@SuppressWarnings("unchecked")
		private ValueFinder(Class<? extends EntityClient> clientClass, String attributeName) {
			super(clientClass, attributeName);
		}
	
		public ArrayList<EntityClient> find(Comparable ... val) throws ClassCastException {
			return attributeType.findByValue(classToSearchIn, (Object[])val);
		}
	}

	//////////////////////////////////////////////////////////////
	// Event-firing infrastructure
	
	public static enum Aspect { FILE_CHANGED, CLIENT_STATE, SORTING_ATTRIBUTES, CONSISTENCY }

	public interface Listener extends EventListener {
		public abstract void aspectChanged(Aspect aspect);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ZalviTro-Network ");
		sb.append('\"');
		sb.append(fileName());
		sb.append('\"');
		return sb.toString();
	}

	/**
	 * Created on the first add and dropped again when the last listener is removed.
	 */
	private EventListenerList listenerList = null;

	public void addNetworkListener(Listener l) {
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(Listener.class, l);
	}

	public void removeNetworkListener(Listener l) {
		if (listenerList == null) {
			return;
		}
		listenerList.remove(Listener.class, l);
		if (listenerList.getListenerCount() == 0) {
			listenerList = null;
		}
	}

	public void fireAspectChanged(Aspect aspect) {
		if (listenerList == null) {
			return;
		}
		// getListeners returns a new array, so listeners may remove themselves during
		// notification.
		for (Listener l : listenerList.getListeners(Listener.class)) {
			l.aspectChanged(aspect);
		}
	}

	//////////////////////////////////////////////////////////////
	// Constructor
	
	/**
	 * @param netApp the NetworkApplication this network belongs to
	 * @param suppressAutosaving if true, no autosave timer is created
	 */
	protected Network(NetworkApplication netApp, boolean suppressAutosaving) {
		application = netApp;
		// The interval is in minutes, defaulting to 10. A value of 0 or less disables autosaving.
		int autosaveInterval = application.customConfig("AutosaveInterval", 10);
		autosaveTimer = suppressAutosaving || autosaveInterval <= 0 ? null :
					new Timer(
						autosaveInterval * 60000,  // milliseconds
						e -> autosave()
					);
		fileSaver = this::save;
		fileReverter = this::revert;
		lookupContent = new InstanceContent();
		// The lookup always contains the Network itself.
		lookupContent.add(this);  // Self-reference in lookup
		lookup = new AbstractLookup(lookupContent);
		networkChanged = false;
		internalEntityIdNext = 0;
		// listenerList is still null here, so this CLIENT_STATE event reaches no one.
		setClientState((byte)0);
		// Insertion order is kept, so stores group entities by type in the order the types were
		// first met.
		clientTypes = new LinkedHashMap<Class<?>, EntityType<?>>(50, 0.3F);
		undoManager = new UndoManager(MAX_UNDOS);
		TypesTreeNode.Root typesRoot = new TypesTreeNode.Root(this);
		typesTreeModel = new DefaultTreeModel(typesRoot);
		typesRoot.setTypesTreeModel(typesTreeModel);
		typesWithMissingEntitiesCount = 0;
		networkLayouts = new ArrayList<NetworkLayout>();
		// Every network starts with one layout, named by "NAME-DefaultLayoutName".
		createNetworkLayout(application.i18n("NAME-DefaultLayoutName"), false, application.defaultRoutingPolicy(), null, true);
	}
}
