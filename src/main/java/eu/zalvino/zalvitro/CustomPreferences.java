/*
 * Extends the application preferences with a link color and two optional external program files,
 * and reacts to edits of them. attributeChanged asks the InselZalvitro application to restyle port
 * links whenever linkColor or lookAndFeel changes, after the base class has handled the change;
 * acceptEntity checks userDocDir only after the base class accepted the inputs.
 */
package eu.zalvino.zalvitro;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.ColorValue;
import de.zalvitro.network.NetAppPreferences;
import de.zalvitro.network.UserInputs;
import de.zalvitro.network.schema.ColorValueType;
import de.zalvitro.network.schema.EditorConfiguration;
import de.zalvitro.network.schema.FileType;
import de.zalvitro.network.schema.Multiplicity;

import java.io.File;

/**
 * Custom user preferences for the INSEL-ZALVITRO application.
 */
@EditorConfiguration(smallTitleBar=false, hideHelpButton=true,
					 hideCloneButton=true)
public class CustomPreferences extends NetAppPreferences<CustomPreferences> {
	/**
	 * Each of these three attributes allows zero or one value, so all of them are optional.
	 */
	@ColorValueType(group = "NetworkEditors",
			mult = @Multiplicity(min = 0, max = 1))
	public Attribute<ColorValue> linkColor;
	
	@FileType(group = "externalApps",
			mult = @Multiplicity(min = 0, max = 1))
	public Attribute<File> calculatorExecutable;
	
	@FileType(group = "externalApps",
			mult = @Multiplicity(min = 0, max = 1))
	public Attribute<File> texteditorExecutable;
	
	@Override
	public void acceptEntity(UserInputs<CustomPreferences> inputs) {
		super.acceptEntity(inputs);
		
		// A custom working directory is not accepted; inform the user and
		// revert the change.
		if (inputs.isModified(userDocDir)) {
			InselZalvitro app = (InselZalvitro)e().application();
			app.showInfoDialog(null, "INFO-NoCustomWorkingDirectory");
			// The reset runs after super.acceptEntity, so the base class has already seen the
			// modified value.
			inputs.reset(userDocDir);
		}
	}

	@Override
	public void attributeChanged(Attribute<?> attr) {
		super.attributeChanged(attr);
		
		if (attr == linkColor || attr == lookAndFeel) {
			((InselZalvitro)e().application()).
				setCustomColorAndStrokeForLinksBetweenPortsFromUserPreferences();
		}
	}
}
