/*
 * Declares a block with no inputs, exactly two outputs and exactly two bp values (bpMin and bpMax
 * are both 2), kept in the string attributes bp1 and bp2.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.StringType;

/**
 * Definition of the data structure of the block 'VECTOR'
 **/
@BlockInfo(function = "fb0079", group = 1, 
        inMin=0, inMax=0, inIni=0,
        outMin=2, outMax=2, outIni=2,
        bpMin=2, bpMax=2, spMin=0, spMax=0)
@Icon(path="icons/att.png")
public final class VECTOR extends Block<VECTOR> {

    @StringType(init="3")
    public Attribute<String> bp1;
    
    /**
     * Starts empty and is edited in a ten-line input field, unlike bp1, which starts as "3".
     */
    @StringType(
            init="",
            inputFieldLook = @InputFieldLook(lines = 10)
    )
    public Attribute<String> bp2;
    

}
