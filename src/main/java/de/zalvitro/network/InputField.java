package de.zalvitro.network;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A graphical field within an EntityEditor for the representation of one attribute of an Entity.
 * It holds the label, the info label and the original and actual value of the attribute.
 */
@SuppressWarnings("serial")
abstract class InputField<E> implements FocusListener
{
    /** The font used in the labels of the editors (normal font weight). */
    protected static final Font PLAIN_LABEL_FONT = UIManager.getFont("Label.font").deriveFont(Font.PLAIN);
    /** The font used for labels before they were accepted (bold font weight). */
    private static final Font BOLD_LABEL_FONT = UIManager.getFont("Label.font").deriveFont(Font.BOLD);
    /** The font used for the info message in the editor (small and normal font weight). */
    private static final Font TINY_LABEL_FONT = UIManager.getFont("Label.font").deriveFont(9f);

    static final Color LABEL_COLOR = UIManager.getColor("Label.foreground");
    /**
     * Error states are stored as label foreground colors, so ERROR_COLOR must differ from
     * LABEL_COLOR; otherwise every field would read as erroneous.
     */
    static final Color ERROR_COLOR = LABEL_COLOR.equals(Color.RED) ? Color.CYAN : Color.RED;

    /** The attribute type represented by this InputField */
    final AttributeType<E> attributeType;
    /** The label containing the name of the attribute type. */
    final JLabel label;
    /** The label containing the info-text. */
    final JLabel infoLabel;
    /** The original value from the model, useful to check if the value has been changed. */
    Attribute<E> originalValue;
    /** The actual value from the UI (unchecked). */
    Attribute<E> actualValue;

    /** The popup showing the error tip while the mouse is over an erroneous label. */
    private Popup tipWindow;
    /** For the {@link #toggleErrorTip}, the label shown in <code>tipWindow</code> that contains the error text. */
    private JLabel errorTip;
    /** The listener that causes the tooltip window to appear or disappear.
     * Attached only if there is an error. */
    private final MouseAdapter toggleErrorTip;

    /** The string builder used to build the label text. */
    private final StringBuilder labelBuilder;

    InputField(AttributeType<E> attrType)
    {
        attributeType = attrType;

        NetAppPreferences<?> prefs = attributeType.network().application().userPrefs();

        // The prefix "<html><font color=#DD0000>" is exactly 26 characters, so the indicator space
        // sits at index 26. updateIncompleteIndicator depends on that offset.
        labelBuilder = new StringBuilder();
        // The colored space is replaced by '*' to indicate an incomplete value.
        labelBuilder.append("<html><font color=#DD0000> </font>");
        if (attributeType.isKey() && prefs.underlineKeys.get(false))
        {
            labelBuilder.append("<u>");
            labelBuilder.append(attributeType.label());
            labelBuilder.append("</u>");
        }
        else
            labelBuilder.append(attributeType.label());
        // Add delimiter (usually ':') after label:
        if (!(attributeType instanceof ATBoolean))
            labelBuilder.append(prefs.labelDelimiter.get(""));
        // The builder is kept after construction so that updateIncompleteIndicator can rewrite the
        // single indicator character.
        labelBuilder.trimToSize();

        label = new JLabel(labelBuilder.toString());
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setFont(PLAIN_LABEL_FONT);

        infoLabel = new JLabel(attributeType.getInfo());
        infoLabel.setFont(TINY_LABEL_FONT);

        toggleErrorTip = new MouseAdapter()
        {
            @Override
            public synchronized void mouseEntered(MouseEvent ev)
            {
                int locX, locY;
                if (ev.getSource() == label)
                {
                    // The tip under the name label aligns with the left edge of the label's
                    // parent, offset by 4 px.
                    locX = label.getParent().getLocationOnScreen().x + 4;
                    locY = label.getLocationOnScreen().y + label.getHeight() + 3;
                }
                else
                {
                    assert ev.getSource() == infoLabel;
                    Point loc = infoLabel.getLocationOnScreen();
                    // The tip under the info label is right-aligned with it. errorTip is always
                    // created in enableErrorTip before this listener is attached.
                    locX = loc.x + infoLabel.getWidth() - errorTip.getPreferredSize().width;
                    locY = loc.y + infoLabel.getHeight() + 1;
                }
                // A new popup is made on every entry, and mouseExited hides the latest one.
                tipWindow = PopupFactory.getSharedInstance().getPopup(infoLabel.getParent(), errorTip, locX, locY);
                tipWindow.show();
            }
            @Override
            public synchronized void mouseExited(MouseEvent ev)
            {
                tipWindow.hide();
            }
        };

    }

    /**
     * Must run before setDataFromModel, which dereferences actualValue.
     */
    void initializeActualValue(EntityEditor owner)
    {
        actualValue = attributeType.createSlotFor(owner);
    }


    /**
     * Returns the actual GUI element in which the user gives his input.
     */
    abstract JComponent getInputComponent();

    /**
     * Returns the component on which the error outline is set; may be <code>null</code>.
     */
    abstract JComponent getFocusComponent();

    /**
     * Activates or deactivates the input component.
     */
    abstract void setEditable(boolean editable);

    /**
     * Sets the actual value from the UI (unchecked by now).
     */
    abstract void setActualValueFromUI();

    /**
     * Sets the UI from the actual value.
     */
    abstract void setUIFromActualValue();


    /**
     * @see FocusListener
     */
    @Override
    public void focusGained(FocusEvent e)
    {
        JComponent c = getInputComponent();
        ((JComponent) c.getParent()).scrollRectToVisible(c.getBounds());
    }

    /**
     * @see FocusListener
     */
    @Override
    public void focusLost(FocusEvent e)
    {
    }


    /**
     * Sets the info field visible (true) or invisible (false).
     * If a syntax error is present, the info field will always be visible.
     **/
    void setInfoTextVisible(boolean infoVisible)
    {
        // A pending syntax error keeps the info label shown. The info text is duplicated as a
        // tooltip only while the label is hidden.
        infoVisible = infoVisible || isSyntaxError();
        infoLabel.setVisible(infoVisible);
        getInputComponent().setToolTipText(infoVisible ? null : infoLabel.getText());
    }

    /**
     * Returns whether the info button of the enclosing editor is selected.
     */
    private boolean isInfoButtonSelected()
    {
        EntityEditor ee = (EntityEditor) SwingUtilities.getAncestorOfClass(EntityEditor.class, getInputComponent());
        return ee.isInfoButtonSelected();
    }


    /**
     * Accepts the data from the UI into the model, if necessary.
     */
    final void accept()
    {
        // originalValue came from the entity in setDataFromModel, so fillFrom writes the edited
        // value back through that object.
        if (! originalValue.equals(actualValue))
        {
            originalValue.fillFrom(actualValue);
            setAccepted(true);
        }
    }

    final void updateUI()
    {
        setUIFromActualValue();
        updateIncompleteIndicator();
        resetSemanticalError();
        resetSyntaxError();
    }

    final void setDataFromModel(Entity<? extends EntityClient> e)
    {
        originalValue = (Attribute<E>) e.attributeFor(attributeType);
        // The copy is skipped when both values are already equal.
        if (! actualValue.equals(originalValue))
            actualValue.fillFromImpl(originalValue);

        setUIFromActualValue();
        updateIncompleteIndicator();
        resetSemanticalError();
        resetSyntaxError();

        setEditable(attributeType.isEditable());
        // A freshly loaded value always counts as accepted, with a plain label.
        setAccepted(true);
    }

    /**
     * Takes the value from the UI and sets the error markers.
     * @return  <code>true</code>, if the input could be taken without a syntax error.
     *          If there is a syntax error, an error tip is attached to the info label.
     */
    final boolean checkValue()
    {
        try
        {
            // Any RuntimeException, not only IllegalAttributeException, is turned into a syntax
            // error. The user's text is left as typed, so it can be corrected.
            setActualValueFromUI();
        }
        catch (RuntimeException ex)
        {
            setSyntaxError(ex.getMessage());
            return false;
        }

        updateIncompleteIndicator();
        resetSyntaxError();

        // Rewriting the UI from the parsed value shows the normalized form of the input.
        setUIFromActualValue();
        // A bold label marks a value that differs from the model and has not been accepted yet.
        setAccepted(actualValue.equals(originalValue));
        return true;
    }


    void setAccepted(boolean acpt)
    {
        label.setFont(acpt ? PLAIN_LABEL_FONT : BOLD_LABEL_FONT);
    }

    boolean isAccepted()
    {
        // The accepted state is stored only in the label font, and setAccepted is what sets it.
        return label.getFont().equals(PLAIN_LABEL_FONT);
    }

    /**
     * Update the incomplete indicator (red asterisk).
     */
    private void updateIncompleteIndicator()
    {
        // Index 26 is the placeholder after the font tag. The text changes only when the state
        // flips: incomplete with ' ' becomes '*', complete with '*' becomes ' '.
        char indicator = label.getText().charAt(26);
        if (actualValue.isIncomplete() == (indicator == ' '))
        {
            labelBuilder.setCharAt(26, actualValue.isIncomplete() ? '*' : ' ');
            label.setText(labelBuilder.toString());
        }
    }

    /**
     * Marks the InputField as having a syntax error.
     * The error message is shown as error tip of the info label.
     * @param msg    the error message to display
     */
    private void setSyntaxError(String msg)
    {
        // When the info button is selected the label is already visible. Otherwise it is shown so
        // the error tip can be reached.
        if (! isInfoButtonSelected())
            infoLabel.setVisible(true);
        infoLabel.setForeground(ERROR_COLOR);

        if (msg == null || msg.length() == 0)
            msg = "Syntax error";

        enableErrorTip(msg, infoLabel);
        updateErrorOutline();
    }

    /**
     * Resets a syntax error.
     */
    private void resetSyntaxError()
    {
        infoLabel.setForeground(LABEL_COLOR);
        disableErrorTip(infoLabel);
        updateErrorOutline();
        // The info label is hidden again only if the editor's info button does not keep it
        // visible.
        if (! isInfoButtonSelected())
            infoLabel.setVisible(false);
    }

    boolean isSyntaxError()
    {
        return infoLabel.getForeground().equals(ERROR_COLOR);
    }


    void setSemanticalError(String errorMsg)
    {
        label.setForeground(ERROR_COLOR);
        if (errorMsg == null || errorMsg.length() == 0)
            errorMsg = "Unspecified semantic error";
        enableErrorTip(errorMsg, label);
        updateErrorOutline();
    }

    void resetSemanticalError()
    {
        label.setForeground(LABEL_COLOR);
        disableErrorTip(label);
        updateErrorOutline();
    }

    boolean isSemanticalError()
    {
        return label.getForeground().equals(ERROR_COLOR);
    }

    private void updateErrorOutline()
    {
        JComponent c = getFocusComponent();
        if (c != null)
            c.putClientProperty("JComponent.outline", ! isSyntaxError() && ! isSemanticalError() ? null : "error");
    }

    private void enableErrorTip(String msg, JComponent owner)
    {
        // A single tip label is shared by the name label and the info label, so the last message
        // set is the one shown.
        if (errorTip == null)
        {
            errorTip = new JLabel();
            errorTip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(2, 5, 2, 5)));
            errorTip.setBackground(Color.decode("0xFFA0A0"));
            errorTip.setOpaque(true);
            errorTip.setFont(PLAIN_LABEL_FONT);
        }
        errorTip.setText(msg);

        // Checking for any mouse listener keeps toggleErrorTip from being added twice.
        if (owner.getListeners(MouseListener.class).length == 0)
            // Activate the auto-tooltip.
            owner.addMouseListener(toggleErrorTip);
    }

    /**
     * Cancels the auto-tooltip and hides the tip window, if there is one.
     */
    private void disableErrorTip(JComponent owner)
    {
        // The popup is hidden as well, in case the mouse is still over the owner when the error is
        // cleared.
        owner.removeMouseListener(toggleErrorTip);
        if (tipWindow != null)
            tipWindow.hide();
    }
}
