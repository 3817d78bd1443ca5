package eu.zalvino.zalvitro;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;

import eu.zalvino.block.Block;
import eu.zalvino.block.CHS;
import eu.zalvino.block.DEFCON;
import eu.zalvino.block.Makro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

public class InselFileImporter {
    private static final int BLOCK_ROWS = 4;   // how many rows of blocks will we create for the imported Insel code?
    private static final int BLOCK_WIDTH_SPACING = 100;  // horizontal spacing between two blocks in the same row
    private static final int BLOCK_HEIGHT_SPACING = 75;  // vertical spacing between two successive blocks in a row

    private static final InselFileImporter SHARED_INSTANCE = new InselFileImporter();

    /**
     * Imports the given file into a new Network and returns this Network.
     *
     * @param networkApplication  the NetworkApplication into which the Network will be imported
     * @param inselFile           the insel file to import
     * @return                    the new Network
     * @throws IOException        if something went wrong during IO
     * @throws TransformerException if something went wrong during File import preprocessing
     * @throws XMLStreamException if something went wrong during File import preprocessing
     * @throws ClassNotFoundException if a block type could not be found during File import
     * @throws InstantiationException if a block type could not be instantiated during File import
     * @throws IllegalAccessException if a block type could not be instantiated during File import
     */
    public static Network importInselFile(NetworkApplication networkApplication, File inselFile)
            throws IOException, TransformerException, XMLStreamException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        synchronized (SHARED_INSTANCE) {
            return SHARED_INSTANCE.insel2Network(networkApplication, inselFile);
        }
    }

    private InselFileImporter() { }

    private final StringBuilder buffer = new StringBuilder();
    private Network network;

    HashMap<String, DEFCON> defConMap = new HashMap<>();  // maps DEFCON names to DEFCON blocks

    private Network insel2Network(NetworkApplication netApp, File inselFile) throws IOException, TransformerException, XMLStreamException, ClassNotFoundException, InstantiationException, IllegalAccessException {

        StringBuilder inselModel = new StringBuilder(1024);
        expandIncludeStatements(inselFile, inselModel);

        network = netApp.createNewNetworkAndEditor();

        network.application().println("Start import of INSEL file");

        insel2Network(new MultiMarkStringReader(inselModel.toString()), null);

        network.application().println("INSEL file import finished");

        return network;
    }

    /**
     * @param inselReader    This Reader will be reset and unmarked when this method is done.
     * @param enclosingMakro the Makro for which this read attempt is made;
     *                       if inselReader is created from file, this is null
     * @return map of the original block IDs to the newly created Blocks
     * @throws IOException
     */
    private HashMap<Integer, Block<?>> insel2Network(MultiMarkStringReader inselReader, Makro enclosingMakro)
            throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {

        HashMap<Integer, Block<?>> blockMap = new HashMap<>();  // maps originalIDs to the respective new Blocks

        // create all blocks

        // mark beginning of whole file/Makro definition for subsequent reset
        inselReader.mark(Integer.MAX_VALUE);
        String token = nextInselToken(inselReader);
        int blockCount = 0;
        while (token.length() > 0) {
            if (token.equalsIgnoreCase("s") || token.equalsIgnoreCase("b")) {
              // obtain blockID and create the respective block
                Integer blockID = nextInteger(inselReader);
                String blockName = nextInselToken(inselReader).toUpperCase();
                Block<?> block = createBlock(blockName);
                if (block == null) {  // unknown block type: reported by createBlock, left out
                    token = nextInselToken(inselReader);
                    continue;
                }

                // lay out the blocks column by column, odd columns shifted down by one spacing
                network.insert(block, 20 + blockCount / BLOCK_ROWS * BLOCK_WIDTH_SPACING,
                                   20 + blockCount % BLOCK_ROWS * BLOCK_HEIGHT_SPACING * 2 + (blockCount / BLOCK_ROWS) % 2 * BLOCK_HEIGHT_SPACING);

                blockCount++;

                blockMap.put(blockID, block);
            }
            else if (token.equalsIgnoreCase("c")) {
                String constName = nextInselToken(inselReader);
                String constValue = nextInselToken(inselReader);
                DEFCON defCon = (DEFCON) network.createClient("eu.zalvino.block.DEFCON");
                network.insert(defCon);
                defCon.constName.set(constName);
                defCon.constValue.set(constValue);
                defConMap.put(constName, defCon);
            }
            token = nextInselToken(inselReader);
        }
        // reset inselReader to beginning of whole file/Makro definition
        inselReader.reset();

        // set all parameters
        token = nextInselToken(inselReader);
        while (token.length() > 0) {
            if (token.equalsIgnoreCase("p")) {
                Integer blockID = nextInteger(inselReader);
                Block<?> block = blockMap.get(blockID);
                ArrayList<String> stringParams = new ArrayList<>();
                ArrayList<String> blockParams = new ArrayList<>();
                for (token = nextInselToken(inselReader); isParameter(token, defConMap); token = nextInselToken(inselReader)) {
                    if (token.length() >= 2 && (token.charAt(0) == '\'')) {
                        token = token.substring(1, token.length() - 1);
                        stringParams.add(token);
                    } else {
                        blockParams.add(token);
                    }
                }
                if (block != null) {  // not a block left out
                    setParameters(block, "bp", blockParams);
                    setParameters(block, "sp", stringParams);
                }
            } else {
                token = nextInselToken(inselReader);
            }
        }
        // reset inselReader to beginning of whole file/Makro definition
        inselReader.reset();

        // finally create all links among all blocks
        token = nextInselToken(inselReader);
        while (token.length() > 0) {
            if (token.equalsIgnoreCase("s") || token.equalsIgnoreCase("b")) {
                Integer targetBlockID = nextInteger(inselReader);
                nextInselToken(inselReader);  // ignore block name
                token = nextInselToken(inselReader);  // proceed to links
                int linkIdx = 0;
                while (token.length() > 0 && isNumberStart(token.charAt(0))) {
                    linkIdx++;
                    proceedLinkIfAny(blockMap, targetBlockID, linkIdx, token, enclosingMakro);
                    token = nextInselToken(inselReader);
                }
            } else {
                token = nextInselToken(inselReader);
            }
        }

        inselReader.unmark();

        return blockMap;
    }

    private Block<?> createBlock(String blockName) throws InstantiationException, IllegalAccessException {
        String className = "eu.zalvino.block." + blockName;
        try {
            // try to create standard block
            return (Block<?>) network.createClient(className);
        } catch (ClassNotFoundException ex) {
            // try to create userblock
            className = "eu.zalvino.userblock." + blockName;
            try {
                return (Block<?>) network.createClient(className);
            } catch (ClassNotFoundException ex1) {
                // block with given name does not exist
                network.application().showErrorDialog(null, "ERROR-MissingBlockType", ex1, blockName);
                return null;
            }
        }
    }

    /** Tests whether character is digit, minus sign or period */
    private boolean isNumberStart(int ch) {
        return Character.isDigit(ch) || ch == '-' || ch == '.';
    }

    /**
     * @return true if token is a number, a string literal, or a DEFCON name,
     *         false otherwise
     */
    private boolean isParameter(String token, HashMap<String, DEFCON> defConMap) {
        return token.length() > 0 && ((token.charAt(0) == '\'') || isNumberStart(token.charAt(0)) || defConMap.containsKey(token));
    }

    private void setParameters(Block<?> block, String bpOrSp, ArrayList<String> parameters) {

        ArrayList<Attribute> attrFields = new ArrayList<>();
        for (int i = 0; i < parameters.size(); i++) {
            Attribute attr;
            try {
                attr = block.e().attributeByName(bpOrSp + (i+1));

                attrFields.add(attr);
            }
            catch (IllegalArgumentException ex) {
                break;
            }
        }
        // test for supernumerous parameters and issue warning, if found
        int sn = parameters.size() - attrFields.size();
        if (sn > 0) {
            // test for block without attributes for this category
            if (attrFields.isEmpty()) {
                // simply ignore imported parameters
                logImporterWarning(sn + " supernumerous parameters could not be imported into a "
                        + block.getClass().getName() + " block!");
                return;
            }
            else
                logImporterWarning(sn + " supernumerous parameter(s) will be imported into "
                        + bpOrSp + attrFields.size() + " of block " + block.getClass().getName() + ".");
        }
        // merge supernumerous parameters into last parameter, separated by linebreaks
        while (parameters.size() > attrFields.size()) {
            int last = parameters.size() - 1;
            parameters.set(last - 1, parameters.get(last - 1) + "\n" + parameters.get(last));
            parameters.remove(last);
        }
        for (int paramIndex = 0; paramIndex < parameters.size(); paramIndex++) {
            String param = parameters.get(paramIndex);
            Attribute attr = attrFields.get(paramIndex);
            Class<?> classOfAttrValues = attr.classOfValues();
            if (Enum.class.isAssignableFrom(classOfAttrValues)) {
                // Set the Enum according to the parameters index (imported float value)
                Enum<?>[] enumSymbols = (Enum<?>[]) attr.classOfValues().getEnumConstants();

                int index =  (int) Math.round(Double.valueOf(param));
                if (index > enumSymbols.length-1) {
                    // correct parameter
                    attr.set(enumSymbols[0]);
                    logImporterWarning("Index out of bounds for enum symbol of block " + block.getClass().getName() +
                            ". Fall back to symbol '" + enumSymbols[0] + "'.");
                }
                else attr.set(enumSymbols[index]);
            }
            else if (File.class.isAssignableFrom(classOfAttrValues)) {
                attr.set(new File(param));
            }
            else if (Boolean.class.isAssignableFrom(classOfAttrValues)) {
                attr.set(Boolean.valueOf(param.equals("1")));
            }
            else{
                attr.set(param);
            }

        }
    }

    private void proceedLinkIfAny(HashMap<Integer, Block<?>> blockMap, Integer targetBlockID, int targetPortIdx,
                                  String token, Makro enclosingMakro) throws NullPointerException, NumberFormatException {
        int delimIndex = token.indexOf('.');
        String blockStr;
        String portStr;
        if (delimIndex < 0) {
            // only blockID is specified; we may assume portID = 1
            blockStr = token;
            portStr = "1";
        }
        else {
            blockStr = token.substring(0, delimIndex);
            portStr = token.substring(delimIndex + 1);
        }

        int sourceBlockID = Integer.valueOf(blockStr);
        int sourcePortIdx = Integer.valueOf(portStr);
        boolean mustChangeSign = sourceBlockID < 0;
        if (mustChangeSign) sourceBlockID = -sourceBlockID;
        Block<?> sourceBlock = blockMap.get(sourceBlockID);
        if (sourceBlock != null) {

            if ((sourceBlock.outPorts.size() < sourcePortIdx)) {
                sourceBlock.outputPortsCount.set(sourcePortIdx);
            }

            if (mustChangeSign) {
                CHS chsBlock = new CHS(); // create sign changer
                network.insert(chsBlock);
                sourceBlock.outPorts.get(sourcePortIdx-1).linkTo.add(chsBlock.inPorts.get(0));
                sourceBlock = chsBlock;
                sourcePortIdx = 1;
            }
        }
        
        Block<?> targetBlock = blockMap.get(targetBlockID);
        if (targetBlock != null) {
             if (targetBlock.inPorts.size() < targetPortIdx) {
                      targetBlock.inputPortsCount.set(targetPortIdx);
             }            
        }
        if (sourceBlock != null && targetBlock != null) {

            sourceBlock.outPorts.get(sourcePortIdx - 1).linkTo.add(targetBlock.inPorts.get(targetPortIdx - 1));

        }
    }


    private String nextInselToken(Reader reader) throws IOException {
        buffer.setLength(0);
        boolean inComment = false;
        int ch;
        do {
            ch = reader.read();
            if (ch == -1) return "";  // marks end of file (or, more precisely, the indicator for the end of file is '-1')

            if (!inComment && ch == '%') inComment = true;
            if (inComment && (ch == '\n' || ch == '\r')) inComment = false;
        } while (Character.isWhitespace(ch) || inComment);

        if (ch == '\'') { // we found a string parameter
            while (ch == '\'') {
                do { buffer.append((char) ch); ch = reader.read(); } while (ch != '\'' && ch > 0);  // do-while-loop appends first apostroph; stops at EOF
                buffer.append('\'');  // append second apostroph (closes the string at EOF too)
                ch = reader.read();
            }
        } else {
            while(!Character.isWhitespace(ch) && ch > 0){  //Stop at some whitespace character or -1 at EOF
                buffer.append((char) ch);
                ch = reader.read();
            }
        }

        return buffer.toString();
    }

    private int nextInteger(Reader inselReader) throws IOException {
        return Integer.valueOf(nextInselToken(inselReader));
    }


    private void expandIncludeStatements(File inselFile, StringBuilder outputBuffer) throws IOException {  // this method is recursive by its very nature, since include files can have include files themselves
        BufferedReader reader = new BufferedReader(new FileReader(inselFile, StandardCharsets.UTF_8));
        String token = nextInselToken(reader);
        while (token.length() > 0) {
            if (token.equalsIgnoreCase("i")) {
                token = stripApostrophs(nextInselToken(reader));
                File includeFile = new File(token);
                if (!includeFile.isAbsolute()) {
                    // construct absolute path of include file relative to file != current dir
                    includeFile = new File(inselFile.getParentFile(), token);
                }
                expandIncludeStatements(includeFile, outputBuffer);
            }
            else {
                if (!token.equalsIgnoreCase("s") && !token.equalsIgnoreCase("b") && !token.equalsIgnoreCase("p") && !token.equalsIgnoreCase("c"))
                    outputBuffer.append(" ");
                else
                    outputBuffer.append("\r\n");

                outputBuffer.append(token);
            }
            token = nextInselToken(reader);
        }
        reader.close();
    }

    private String stripApostrophs(String str) {
        assert(str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'');
        return str.substring(1, str.length() - 1);
    }

    private void logImporterWarning(String msg) {
        // show warning in network.application() System.out AND log the warning
        network.application().println(msg);
        NetworkApplication.getLogger().warning(msg);
    }

}
