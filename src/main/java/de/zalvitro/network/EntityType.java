package de.zalvitro.network;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import de.zalvitro.network.schema.Aggregate;
import de.zalvitro.network.schema.BooleanType;
import de.zalvitro.network.schema.ColorValueType;
import de.zalvitro.network.schema.Component;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.CustomTab;
import de.zalvitro.network.schema.DateType;
import de.zalvitro.network.schema.DefaultAttributesGroup;
import de.zalvitro.network.schema.DoubleType;
import de.zalvitro.network.schema.EditorConfiguration;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.FavoursLinking;
import de.zalvitro.network.schema.FileType;
import de.zalvitro.network.schema.FloatType;
import de.zalvitro.network.schema.FontType;
import de.zalvitro.network.schema.HiddenByDefault;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.ImageFileType;
import de.zalvitro.network.schema.IntegerType;
import de.zalvitro.network.schema.Layout;
import de.zalvitro.network.schema.LongType;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.NoCreation;
import de.zalvitro.network.schema.NoDeletion;
import de.zalvitro.network.schema.NoEditing;
import de.zalvitro.network.schema.OneWay;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.schema.Symmetric;
import de.zalvitro.network.schema.ThatEnd;
import de.zalvitro.network.schema.ThisEnd;
import de.zalvitro.network.shapes.Rect;
import de.zalvitro.network.shapes.ShapeProvider;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * An EntityType instance is a description of an entity class,
 * the 'type' of a pack of entities.
 */
class EntityType<T extends EntityClient> extends TypesTreeNode {

  /**
   * Error string in case of missing attribute type information.
   */
  private static final String TYPE_INFO_ERR = "is missing its type information";

  /**
   * Info string about allowed attribute types.
   */
  private static String listOfAttributeTypes() {
    // Shown in definition errors; keep it in step with the keys of TYPE_INFO_CLASSES.
    return   "String, Integer, Long, Float, Double, Boolean, "
           + "java.util.Date, java.io.File, de.zalvitro.network.ImageFile, "
           + "de.zalvitro.network.ColorValue, or java.awt.Font";
  }

  /**
   * Mapping of attribute value classes to their type information annotations.
   */
  private static final
  HashMap<Class<?>, Class<? extends Annotation>> TYPE_INFO_CLASSES
    = new HashMap<Class<?>, Class<? extends Annotation>>(16);

  static {
    // Keys are exact value classes and must match listOfAttributeTypes and the annotation branches
    // in the constructor. Eleven entries stay below the resize threshold of 12 for capacity 16 at
    // the default load factor 0.75.
    TYPE_INFO_CLASSES.put(String.class,    StringType.class);
    TYPE_INFO_CLASSES.put(Integer.class,   IntegerType.class);
    TYPE_INFO_CLASSES.put(Long.class,      LongType.class);
    TYPE_INFO_CLASSES.put(Float.class,     FloatType.class);
    TYPE_INFO_CLASSES.put(Double.class,    DoubleType.class);
    TYPE_INFO_CLASSES.put(Boolean.class,   BooleanType.class);
    TYPE_INFO_CLASSES.put(Date.class,      DateType.class);

    TYPE_INFO_CLASSES.put(File.class,      FileType.class);
    TYPE_INFO_CLASSES.put(ImageFile.class, ImageFileType.class);
    TYPE_INFO_CLASSES.put(ColorValue.class, ColorValueType.class);
    TYPE_INFO_CLASSES.put(Font.class,      FontType.class);
  }

  /**
   * Edge length of type icons in pixels.
   */
  private static final int ICON_SIZE = 16;

  /**
   * The Network we belong to.
   */
  private final Network network;

  /**
   * Structural constraints for Entities of this type.
   */
  private Mult multiplicity;

  /**
   * List of attribute types of this entity type.
   */
  final AttributeType<?>[] attrTypes;

  /**
   * List of key attribute types of this entity type.
   */
  final AttributeType<?>[] keyAttrTypes;

  /**
   * List of association types of this entity type.
   */
  final AssociationType<? extends EntityClient>[] assocTypes;

  /**
   * List of aggregate association types of this entity type.
   */
  final ASAggregate<? extends EntityClient>[] aggregateTypes;

  /**
   * List of aggregate association types of this entity type, which are
   * expandable.
   */
  final ASAggregate<? extends EntityClient>[] aggregateTypesExpandable;

  /**
   * List of aggregate association types of this entity type, which are
   * not expandable.
   */
  final ASAggregate<? extends EntityClient>[] aggregateTypesObligatory;

  /**
   * List of association types of this entity type leading to components.
   */
  final ASComponent<? extends EntityClient>[] componentTypes;

  /**
   * List of all association types of this entity type being of great
   * importance for the search for a suitable tree or hierarchy
   * level layout.
   */
  final AssociationType<? extends EntityClient>[] assocTypesImportantForLayout;

  /**
   * Default plane geometry of our entities and rotation form.
   */
  private final FormAndSize formAndSize;

  /**
   * Default plane node style of our entities.
   */
  private final NodeStyle nodeStyle;

  /**
   * Symbol represented as icon for this entity type,
   * maybe {@code null}.
   * This image might be a scalable SVG image.
   * Use {@link #icon() } to retrieve the ready scaled icon.
   */
  private ImageIcon iconImage;

  /**
   * Layout info of attributes within the icon of this type,
   * maybe {@code null}.
   */
  private Layout iconLayoutInfo;

  /**
   * States during which no creations of Entities are allowed.
   */
  private final BitSet noCreationStates;

  /**
   * States during which no deletions of Entities are allowed.
   */
  private final BitSet noDeletionStates;

  /**
   * States during which no editing of Entities is allowed.
   */
  private final BitSet noEditingStates;

  /**
   * All instances of this type, that is instances of our class extending
   * 'EntityClient', make up our clients.
   */
  private final Class<T> clientClass;

  /**
   * Total number of instances of our class.
   */
  private int allInstancesCount;

  /**
   * Clients of this type.
   */
  private final LinkedHashSet<T> clients;

  /**
   * Determines whether this type or one of its supertypes declares
   * any indexed attribute type.
   */
  private final boolean isIndexed;

  /**
   * Symbolic localized name identifying this type.
   */
  private final String name;

  /**
   * Decodes the given client states into a bit set, or returns
   * {@code null} if the first state is -1, which stands for all states.
   * Negative states are ignored.
   */
  static BitSet decodeEditingStates(final byte[] states) {
    // A leading -1 means every state and yields null, which the state checks read as forbidden in
    // all states. An empty array yields an empty set, meaning allowed in all states. For example,
    // {2, 5} sets bits 2 and 5, and {3, -1} sets bit 3 only.
    final BitSet result = new BitSet();
    if (states.length > 0 && states[0] == -1) {
      return null;
    }
    for (byte s : states) {
      if (s >= 0) {
        result.set(s);
      }
    }
    return result;
  }

  /**
   * Returns the given image scaled to fit into the given size,
   * keeping its aspect ratio and centering it.
   */
  private static Image scaleImage(final Image origImg, final int w, final int h) {
    // The longer side fills the target, and the shorter one is scaled and centered. A 32x16 image
    // drawn into 16x16 becomes 16x8, offset 4 pixels down. Uncovered areas stay transparent in the
    // ARGB buffer.
    assert origImg != null;
    final int wOrig = origImg.getWidth(null);
    final int hOrig = origImg.getHeight(null);
    int wNew = w;
    int hNew = h;
    if (hOrig > wOrig) {
      wNew = Math.round((float) w * wOrig / hOrig);
    } else if (hOrig < wOrig) {
      hNew = Math.round((float) h * hOrig / wOrig);
    }
    final BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g2 = img.createGraphics();
    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g2.drawImage(origImg, (w - wNew) / 2, (h - hNew) / 2, wNew, hNew, null);
    return img;
  }

  /**
   * Returns the given icon scaled to the size of type icons,
   * or {@code null} if the given icon is {@code null}.
   */
  static ImageIcon scaleToTypeIcon(final ImageIcon icon) {
    // SVG icons are derived anew at the target size instead of being rasterized. A null icon fails
    // the instanceof test and falls through to the null check.
    if (icon instanceof FlatSVGIcon) {
      return ((FlatSVGIcon) icon).derive(ICON_SIZE, ICON_SIZE);
    }
    return icon == null
        ? null : new ImageIcon(scaleImage(icon.getImage(), ICON_SIZE, ICON_SIZE));
  }

  /**
   * Returns a new entity type which is a kid of the given super type.
   *
   * @param theNet The network we belong to.
   * @param cc the class of the clients of this type.
   * @param superType our supertype, or {@code null}.
   */
  EntityType(final Network theNet,
             final Class<T> cc,
             final EntityType<? extends EntityClient> superType)
  {
    clientClass = cc;

    allInstancesCount = 0;
    clients = new LinkedHashSet<T>();

    network = theNet;
    // The error is reported, but construction continues.
    if (!isAbstractOrCanBeConstructed()) {
      application().showErrorDialog(null, "ERROR-NoEmptyClientConstructor",
                                    null, cc.getName());
    }

    name = application().determineTypeName(clientClass);
    final Multiplicity m = clientClass.getAnnotation(Multiplicity.class);
    // Without @Multiplicity the type is optional-many. A mandatory type starts with no instances,
    // so it counts as missing entities at once.
    multiplicity = (m == null ? Mult.OPTIONAL_MANY : Mult.create(m) );
    if (multiplicity.isMandatory()) {
      network.incrTypesWithMissingEntitiesCount();
    }

    final int w, h;
    final Shape outline;
    final Contour contour = clientClass.getAnnotation(Contour.class);
    if (contour == null) {
      nodeStyle = new NodeStyle();
      w = 50; h = 30;
      outline = ShapeProvider.shape(Rect.class);
    } else {
      nodeStyle = new NodeStyle(contour);
      w = contour.width(); h = contour.height();
      outline = ShapeProvider.shape(contour.shape());
    }
    formAndSize = new FormAndSize(w, h, outline);

    iconImage = application().retrieveTypeImage(clientClass);
    final Icon iconInfo = clientClass.getAnnotation(Icon.class);
    // No attribute layout is kept when the icon serves only the types list.
    iconLayoutInfo = (iconInfo == null || iconInfo.forTypesListOnly())
        ? null : iconInfo.layout();

    final NoCreation spec1 = clientClass.getAnnotation(NoCreation.class);
    // A missing annotation gives an empty set, so creation, deletion and editing are then allowed
    // in every state.
    noCreationStates = decodeEditingStates(
        spec1 == null ? new byte[0] : spec1.value());
    final NoDeletion spec2 = clientClass.getAnnotation(NoDeletion.class);
    noDeletionStates = decodeEditingStates(
        spec2 == null ? new byte[0] : spec2.value());
    final NoEditing spec3 = clientClass.getAnnotation(NoEditing.class);
    noEditingStates = decodeEditingStates(
        spec3 == null ? new byte[0] : spec3.value());

    clientClass.getSuperclass();

    ArrayList<AttributeType<?>> attrTypesList;
    ArrayList<AssociationType<?>> assocTypesList;
    final LinkedHashSet<String> slotTypeNames;

    if (superType == null) {
      attrTypesList   = new ArrayList<AttributeType<?>>();
      assocTypesList  = new ArrayList<AssociationType<?>>();
      slotTypeNames = new LinkedHashSet<String>(0);

      network.addBaseType(this);
        // no supertype: make it a base type!
    } else {
      // Inherited slots come first, and copying the lists keeps this type's additions out of the
      // supertype's arrays. Their names are collected so that redeclaring an inherited slot is
      // rejected.
      attrTypesList   = superType.copyAttrTypesList();
      assocTypesList  = (ArrayList<AssociationType<?>>)
                            (ArrayList<?>) superType.copyAssocTypesList();
      slotTypeNames = new LinkedHashSet<String>();
      for (AttributeType<?> t : attrTypesList) {
        slotTypeNames.add(t.slotFieldName());
      }
      for (AssociationType<? extends EntityClient> t : assocTypesList) {
        slotTypeNames.add(t.slotFieldName());
      }

      // Attaching to the supertype node must happen before superType() is used below, because
      // superType() reads the tree parent.
      superType.add(this);
    }

    final boolean attributesVisible
        = application().settings()
            .getBoolean("SETTING_TYPES_SHOW_ATTRIBUTES", false);
    final boolean associationsVisible
        = application().settings()
            .getBoolean("SETTING_TYPES_SHOW_ASSOCS", false);
    final boolean useSlotBoxes
        = application().settings()
            .getBoolean("SETTING_TYPES_USE_SLOT_BOXES", false);
    final AttributeTypesBox boxForAttrTypes = new AttributeTypesBox();
    final AssociationTypesBox boxForAssocTypes = new AssociationTypesBox();

    boolean declaresIndexedAttribute = false;

    // Inherited slots keep their indices, so new ones continue after them. A supertype with 3
    // attributes and 2 associations gives the first declared slot index 5 and the first declared
    // attribute index 3. labelIdx likewise continues after the inherited attributes shown in
    // icons.
    int slotIdx = attrTypesList.size() + assocTypesList.size();
    int attributeIdx = attrTypesList.size();
    int labelIdx = 0;
    for (AttributeType<?> at : attrTypesList) {
      if (at.isDisplayedInIcons())
        labelIdx++;
    }

    // extract slot (attribute, association) information
    final Field[] fields = clientClass.getDeclaredFields();
    for(final Field f : fields) {
      // Only fields typed as Slot or a subtype are slots; other fields are ignored. Only fields
      // declared in this class are seen, while inherited slots come from the supertype lists.
      if (Slot.class.isAssignableFrom(f.getType())) {
        final String fn = f.getName();
        if (slotTypeNames.contains(fn)) {
          throw new EntityTypeDefinitionError(clientClass, fn,
              "already defined in superclass");
        }
        final int mod = f.getModifiers();
        // Slot fields must be public, non-static and non-final; anything else is rejected.
        if (   !Modifier.isPublic(mod)
            || Modifier.isStatic(mod) || Modifier.isFinal(mod))
        {
          throw new EntityTypeDefinitionError(clientClass, fn,
              "must be declared public and neither static nor final");
        }
        final Type gt = f.getGenericType();
        if (!(gt instanceof ParameterizedType)) {
          throw new EntityTypeDefinitionError(clientClass, fn,
              "must be typed, e.g. Attribute<Integer> or Association<EntityClient>");
        }
        final ParameterizedType paramType = (ParameterizedType) gt;
        // The first type argument chooses the kind: an EntityClient type makes an association, an
        // enum makes an attribute needing @EnumType, and anything else must be a key of
        // TYPE_INFO_CLASSES.
        final Class typeParam = (Class) paramType.getActualTypeArguments()[0];
        if (EntityClient.class.isAssignableFrom(typeParam)) {
          AssociationType<? extends EntityClient> assocType = null;
          try {
            // Every association annotation is checked; exactly one must be present, and none or
            // several are rejected below.
            int annotationCount = 0;
            Annotation annot = f.getAnnotation(ThisEnd.class);
            if (annot != null) {
              // Configure association type according to specified information.
              assocType = new ASThisEnd<EntityClient>(
                  f, this, typeParam, (ThisEnd)annot);
              annotationCount++;
            }
            annot = f.getAnnotation(ThatEnd.class);
            if (annot != null) {
              // Configure association type according to specified information.
              assocType = new ASThatEnd<EntityClient>(
                  f, this, typeParam, (ThatEnd)annot);
              annotationCount++;
            }
            annot = f.getAnnotation(Aggregate.class);
            if (annot != null) {
              // Configure association type according to specified information.
              assocType = new ASAggregate<EntityClient>(
                  f, this, typeParam, (Aggregate)annot);
              annotationCount++;
            }
            annot = f.getAnnotation(Component.class);
            if (annot != null) {
              // Configure association type according to specified information.
              assocType = new ASComponent<EntityClient>(
                  f, this, typeParam, (Component)annot);
              annotationCount++;
            }
            annot = f.getAnnotation(Symmetric.class);
            if (annot != null) {
              // Configure association type according to specified information.
              assocType = new ASSymmetric<EntityClient>(
                  f, this, typeParam, (Symmetric)annot);
              annotationCount++;
            }
            annot = f.getAnnotation(OneWay.class);
            if (annot != null) {
              // Configure association type according to specified information.
              assocType = new AssociationType<EntityClient>(
                  f, this, typeParam, (OneWay)annot);
              annotationCount++;
            }
            if (annotationCount == 0) {
              throw new EntityTypeDefinitionError(clientClass, fn, TYPE_INFO_ERR+", one of: @OneWay,"
                  + " @Symmetric, @ThisEnd, @ThatEnd, @Aggregate, @Component");
            } else if (annotationCount > 1) {
              throw new EntityTypeDefinitionError(clientClass, fn,
                  "has got more than one type assigned");
            }
          } catch(IllegalArgumentException ex) {
            // Argument errors from the constructors become definition errors naming the class and
            // field.
            throw new EntityTypeDefinitionError(clientClass, fn,
                ex.getMessage());
          }
          assert assocType != null;
          assocType.createAccessorChain();
          assocTypesList.add(assocType);
          if (associationsVisible) {
            if (useSlotBoxes) {
              // A box is attached only when its first slot arrives, so empty boxes never show.
              // Boxes are added here, before any subtype node, so they precede subtypes among the
              // children.
              if (boxForAssocTypes.getChildCount() == 0) {
                add(boxForAssocTypes);
              }
              boxForAssocTypes.add(assocType);
            } else {
              add(assocType);
            }
          }

          assocType.slotIndex = slotIdx++;
        } else if (typeParam.isEnum()) {
          final EnumType annot = f.getAnnotation(EnumType.class);
          if (annot == null) {
            throw new EntityTypeDefinitionError(clientClass, fn, TYPE_INFO_ERR
                + " @EnumType");
          }
          final AttributeType<?> attrType;
          try {
            attrType = new ATEnum(f, this, annot, typeParam);
          } catch(IllegalArgumentException ex) {
            throw new EntityTypeDefinitionError(clientClass, fn,
                ex.getMessage());
          }
          attrType.createAccessorChain();
          attrTypesList.add(attrType);
          if (attributesVisible) {
            if (useSlotBoxes) {
              if (boxForAttrTypes.getChildCount() == 0) {
                add(boxForAttrTypes);
              }
              boxForAttrTypes.add(attrType);
            } else {
              add(attrType);
            }
          }
          // Attributes get their updating decorator here. Associations get theirs in
          // finishAssociationTypes, after their inverse end is connected.
          attrType.initUpdatingAccessorDecorator();

          attrType.slotIndex = slotIdx++;
          attrType.attributeIndex = attributeIdx++;
          if (attrType.isDisplayedInIcons()) {
            attrType.labelIndex = labelIdx++;
          }
          if (attrType.isIndexed()) {
            declaresIndexedAttribute = true;
          }
        } else {
          // The lookup matches the exact value class, so a subclass of a listed type is rejected.
          final Class<? extends Annotation> attrInfoClass
            = TYPE_INFO_CLASSES.get(typeParam);
          if (attrInfoClass == null) {
            throw new EntityTypeDefinitionError(clientClass, fn,
                "must be typed by an implementor of de.zalvitro.network.EntityClient, "
                + "an Enumeration, or one of " + listOfAttributeTypes());
          }
          final Annotation annot = f.getAnnotation(attrInfoClass);
          if (annot == null) {
            throw new EntityTypeDefinitionError(clientClass, fn,
                TYPE_INFO_ERR + " @" + Network.simpleClassName(typeParam)
                + "Type");
          }
          AttributeType<?> attrType = null;
          try {
            if (annot instanceof StringType) {
              attrType = new ATString(f, this,
                  (StringType) annot);
            } else if (annot instanceof IntegerType) {
              attrType = new ATInteger(f, this,
                  (IntegerType) annot);
            } else if (annot instanceof LongType) {
              attrType = new ATLong(f, this,
                  (LongType) annot);
            } else if (annot instanceof FloatType) {
              attrType = new ATFloat(f, this,
                  (FloatType) annot);
            } else if (annot instanceof DoubleType) {
              attrType = new ATDouble(f, this,
                  (DoubleType) annot);
            } else if (annot instanceof BooleanType) {
              attrType = new ATBoolean(f, this,
                  (BooleanType) annot);
            } else if (annot instanceof DateType) {
              attrType = new ATTime(f, this,
                  (DateType) annot);
            } else if (annot instanceof FileType) {
              attrType = new ATFile<File>(f, this,
                  (FileType) annot);
            } else if (annot instanceof ImageFileType) {
              attrType = new ATImageFile(f, this,
                  (ImageFileType) annot);
            } else if (annot instanceof FontType) {
              attrType = new ATFont(f, this,
                  (FontType) annot);
            } else if (annot instanceof ColorValueType) {
              attrType = new ATColorValue(f, this,
                  (ColorValueType) annot);
            } else {
              // Reached only if a TYPE_INFO_CLASSES entry has no branch above, so adding an entry
              // needs a branch here.
              assert false;
            }
          } catch(IllegalArgumentException ex) {
            throw new EntityTypeDefinitionError(clientClass, fn,
                ex.getMessage());
          }
          assert attrType != null;
          attrType.createAccessorChain();
          attrTypesList.add(attrType);
          if (attributesVisible) {
            if (useSlotBoxes) {
              if (boxForAttrTypes.getChildCount() == 0) {
                add(boxForAttrTypes);
              }
              boxForAttrTypes.add(attrType);
            } else {
              add(attrType);
            }
          }
          attrType.initUpdatingAccessorDecorator();

          attrType.slotIndex = slotIdx++;
          attrType.attributeIndex = attributeIdx++;
          if (attrType.isDisplayedInIcons()) {
            attrType.labelIndex = labelIdx++;
          }
          if (attrType.isIndexed()) {
            declaresIndexedAttribute = true;
          }
        }
      }
    }
    // superType() is non-null here only because this node was attached to its supertype above.
    isIndexed = declaresIndexedAttribute
                || superType() != null && superType().isIndexed();
    if (declaresIndexedAttribute) {
      // Only a type that declares an indexed attribute itself triggers re-collection; inheriting
      // one does not.
      network.typesRoot().collectSortingAttributeTypes();
    }

    // Both arrays hold inherited slots first, then declared ones, in the order their indices were
    // given; an attribute's position equals its attributeIndex.
    attrTypes = attrTypesList.toArray(new AttributeType[attrTypesList.size()]);
    assocTypes = assocTypesList.toArray(new AssociationType[assocTypesList.size()]);

    // Find all attribute types which are keys.
    attrTypesList.clear();
    for (AttributeType<?> at : attrTypes) {
      if (at.isKey()) {
        attrTypesList.add(at);
      }
    }
    // Includes key attributes inherited from supertypes.
    keyAttrTypes = attrTypesList.toArray(new AttributeType[0]);

    // Find all aggregate association types.
    assocTypesList.clear();
    for (AssociationType<?> as : assocTypes) {
      if (as instanceof ASAggregate)
        assocTypesList.add(as);
    }
    aggregateTypes = assocTypesList.toArray(new ASAggregate[assocTypesList.size()]);

    // Find all association types identifying expandable aggregates.
    assocTypesList.clear();
    for (ASAggregate<? extends EntityClient> as : aggregateTypes) {
      if (as.isExpandable())
        assocTypesList.add(as);
    }
    // Expandable and obligatory aggregates together partition aggregateTypes.
    aggregateTypesExpandable
        = assocTypesList.toArray(new ASAggregate[assocTypesList.size()]);

    // Find all association types identifying obligatory aggregates.
    assocTypesList.clear();
    for (ASAggregate<? extends EntityClient> as : aggregateTypes) {
      if (!as.isExpandable())
        assocTypesList.add(as);
    }
    aggregateTypesObligatory
        = assocTypesList.toArray(new ASAggregate[assocTypesList.size()]);

    assocTypesList.clear();
    for (AssociationType<? extends EntityClient> as : assocTypes) {
      if (as instanceof ASComponent)
        assocTypesList.add(as);
    }
    componentTypes = assocTypesList.toArray(new ASComponent[assocTypesList.size()]);

    // Find all association types, being of importance for layouting.
    assocTypesList.clear();
    for (AssociationType<? extends EntityClient> as : assocTypes) {
      if (as.isImportantForLayout())
        assocTypesList.add(as);
    }
    assocTypesImportantForLayout = assocTypesList.toArray(
        new AssociationType[assocTypesList.size()]);
  }

  /**
   * Returns a standard list of attribute types as inherited by subtypes.
   */
  private ArrayList<AttributeType<?>> copyAttrTypesList() {
    return new ArrayList<AttributeType<?>>(Arrays.asList(attrTypes));
  }

  /**
   * Returns a standard list of association types as inherited by subtypes.
   */
  private ArrayList<AssociationType<? extends EntityClient>> copyAssocTypesList() {
    return new ArrayList<AssociationType<? extends EntityClient>>(Arrays.asList(assocTypes));
  }

  /**
   * Completes the construction of all of our association
   * types by establishing a bidirectionally linked
   * inverse of those association types locally defined or
   * overridden here.
   */
  void finishAssociationTypes() {
    // Only associations whose entityType is this type are finished here; inherited ones are
    // finished by their declaring type. The inverse end is connected before the decorator is set
    // up.
    for (AssociationType<? extends EntityClient> assocType : assocTypes) {
      if (assocType.entityType == this) {
        assocType.connectToInverseEnd();
        assocType.initUpdatingAccessorDecorator();
      }
    }
  }

  /**
   * Returns the kind of association type declared in this class
   * having the given field name, or {@code null} if there is no
   * such association type.
   */
  AssociationType<? extends EntityClient> declaredAssociationTypeNamed(
      final String fieldName)
  {
    for (AssociationType<? extends EntityClient> as : assocTypes) {
      // Only associations whose entityType is this type match, so an inherited one with the same
      // name gives null.
      if (as.entityType == this && as.slotFieldName().equals(fieldName))
        return as;
    }
    return null;
  }

  /**
   * Adds the specified child to the receiver, at the
   * end of the child list.
   *
   * @param newChild The child of type {@code MutableTreeNode} to add to
   *                 the receiver.
   */
  @Override
  public void add(final MutableTreeNode newChild) {
    super.add(newChild);

    // Only subtype nodes are reported to the network; slot and box children are not.
    if (newChild instanceof EntityType) {
      // Notify about the new subtype node.
      network.notifyNewTreeNode(newChild);
    }
  }

  @Override
  ImageIcon icon() {
    // Scaled anew on each call; null when the type has no image.
    return scaleToTypeIcon(iconImage);
  }

  /**
   * Returns an image to be used as nodes icon representing
   * this type, or {@code null}.
   */
  ImageIcon nodeIcon() {
    return iconImage;
  }

  /**
   * Returns the layout of attributes within the icon representing
   * this type, or {@code null}.
   */
  Layout getIconLayoutInfo() {
    return iconLayoutInfo;
  }

  /**
   * Returns whether the entity type represented by this tree node is
   * abstract, or can be constructed, that is it is public and has a public
   * constructor without any parameter.
   */
  boolean isAbstractOrCanBeConstructed() {
    int m = clientClass.getModifiers();
    // Abstract types pass without a constructor check. Otherwise the class must be public and have
    // a public no-argument constructor; a non-public class fails even if it has one.
    if (Modifier.isAbstract(m)) {
      return true;
    }
    if (!Modifier.isPublic(m)) {
      return false;
    }
    try {
      clientClass.getConstructor();
      return true;
    } catch(NoSuchMethodException ex) {
      return false;
    }
  }

  /**
   * Retrieves the network associated with this node.
   */
  Network network() {
    return network;
  }

  /**
   * Returns the application we belong to.
   */
  NetworkApplication application() {
    return network().application();
  }

  /**
   * Returns the index of this type among the entity types within
   * its parent node.
   */
  private int typeIndex() {
    final TreeNode par = getParent();
    int i = par.getIndex(this);
    // Adjust to boxes.
    if (!(par.getChildAt(0) instanceof EntityType)) {
      i--;
      // There may be a second box.
      if (!(par.getChildAt(1) instanceof EntityType)) {
        i--;
      }
    }
    return i;
  }

  /**
   * Returns the localized symbolic name identifying this type.
   */
  String name() {
    return name;
  }

  @Override
  DefaultTreeModel typesTreeModel() {
    return network.typesTreeModel();
  }

  /**
   * Retrieves our supertype, or {@code null} if we do not have a supertype.
   */
  private EntityType<? extends EntityClient> superType() {
    final TreeNode par = getParent();
    // Only an EntityType parent is a supertype; any other parent, or none, means a base type.
    if (par instanceof EntityType) {
      return (EntityType<? extends EntityClient>)par;
    }
    return null;
  }

  /**
   * Returns the attribute type named through the given field name.
   *
   * @throws IllegalArgumentException if there is no such attribute type.
   */
  AttributeType<?> attrTypeNamed(final String attrFieldName) {
    // Searches inherited attributes too, and throws rather than returning null.
    for (AttributeType<?> at : attrTypes) {
      if (at.slotFieldName().equals(attrFieldName))
        return at;
    }
    throw new IllegalArgumentException(
        "No attribute named '" + attrFieldName + "' present in "
        + clientClass + "!");
  }

  /**
   * Returns the association type named through the given field name.
   *
   * @throws IllegalArgumentException if there is no such association type.
   */
  AssociationType<? extends EntityClient> assocTypeNamed(
      final String assocFieldName)
  {
    for (AssociationType<? extends EntityClient> at : assocTypes) {
      if (at.slotFieldName().equals(assocFieldName)) {
        return at;
      }
    }
    throw new IllegalArgumentException(
        "No association named '" + assocFieldName + "' present in "
        + clientClass + "!");
  }

  /**
   * Retrieves the class of our clients.
   */
  Class<T> clientClass() {
    return clientClass;
  }

  /**
   * Retrieves the multiplicity of entities of the type represented by
   * this tree node.
   */
  Mult multiplicity() {
    return multiplicity;
  }

  /**
   * Changes the multiplicity of this type.
   * The new multiplicity must admit the total number of instances.
   *
   * @throws IllegalArgumentException if the new multiplicity does not
   *                                  allow for the instances-count
   *                                  of this type.
   */
  void setMultiplicity(final Mult mult) {
    // compareCount above zero means more instances than allowed, and below zero fewer than the
    // minimum. The missing-types counter changes only when that state flips; staying below the
    // minimum changes nothing. For example, 2 instances with a new minimum of 3 raise the counter
    // once.
    final int s = mult.compareCount(allInstancesCount());
    if (s > 0) {
      throw new IllegalArgumentException("The number of all instances"
          + " of " + this + ", " + allInstancesCount()
          + ", is higher than allowed by new " + mult);
    }
    final boolean wasMissingEntities = isMissingEntities();
    multiplicity = mult;
    if (s < 0 && !wasMissingEntities) {
      network.incrTypesWithMissingEntitiesCount();
      typesTreeModel().nodeChanged(this);
    } else if (s == 0 && wasMissingEntities) {
      network.decrTypesWithMissingEntitiesCount();
      typesTreeModel().nodeChanged(this);
    }
  }

  /**
   * Returns whether type is abstract, so no entity of this type can be
   * created at all.
   */
  boolean isAbstract() {
    return Modifier.isAbstract(clientClass.getModifiers());
  }

  /**
   * Returns whether this type has got at least one indexed attribute type,
   * or is a subtype of such a type.
   */
  boolean isIndexed() {
    return isIndexed;
  }

  /**
   * Returns whether this type is marked to be initially hidden.
   */
  boolean isHiddenByDefault() {
    return clientClass.getAnnotation(HiddenByDefault.class) != null;
  }

  /**
   * Returns whether this type is marked to favor
   * creation of associations to it.
   */
  boolean favorsLinking() {
    return clientClass.getAnnotation(FavoursLinking.class) != null;
  }

  /**
   * Determines whether entities of this type can be edited
   * in the network's current client state.
   */
  boolean isEditable() {
    // null stands for all states, so editing is never allowed then; otherwise the bit of the
    // current client state forbids it.
    if (noEditingStates == null)
      return false;
    return !noEditingStates.get(network.clientState());
  }

  /**
   * Determines whether entities of this type are deletable
   * in the network's current client state.
   */
  boolean isDeletable() {
    // Same rule as isEditable, applied to deletion.
    if (noDeletionStates == null)
      return false;
    return !noDeletionStates.get(network.clientState());
  }

  /**
   * Indicates whether this type currently allows entities to be
   * created manually.
   */
  boolean allowsManualCreation() {
    // Callers must not ask this of abstract types. Both the current state and the multiplicities
    // of this type and every supertype must allow a new entity.
    assert !isAbstract();
    return    creationAllowedByState()
           && globallyAllowedCreations().maxNumberOfNewEntities > 0;
  }

  /**
   * Returns an identifier describing the set of default attribute types
   * of this type.
   */
  String defaultAttributesGroup() {
    final DefaultAttributesGroup defAttrInfo
        = clientClass.getAnnotation(DefaultAttributesGroup.class);
    return (defAttrInfo == null) ? "default" : defAttrInfo.value();
  }

  @Override
  String toolTipText() {
    StringBuilder tip = new StringBuilder(40);
    final int n = allInstancesCount();
    tip.append(n);
    tip.append(n==1 ? " entity " : " entities ");
    tip.append(multiplicity.signature());
    // This is zero or negative once the minimum is met and is shown only when positive. For
    // example, a minimum of 3 with 1 instance appends "missing: 2".
    final int missing
        = multiplicity.getMinimum() - allInstancesCount();
    if (missing > 0) {
      tip.append(", ");
      tip.append("missing: ");
      tip.append(missing);
    }
    String sTip = super.toolTipText();
    if (sTip != null) {
      tip.append(", ");
      tip.append(sTip);
    }
    return tip.toString();
  }

  /**
   * Returns the default geometry reference of entities of this type.
   */
  final FormAndSize formAndSize() {
    return formAndSize;
  }

  /**
   * Returns the default node style of entities of this type.
   */
  final NodeStyle nodeStyle() {
    return nodeStyle;
  }

  /**
   * Returns the number of special layouts of this type:
   * one if it is expandable, zero otherwise.
   */
  byte getNumberOfSpecialLayouts() {
    // At most one special layout, held in a byte.
    return (byte) (isExpandable() ? 1 : 0);
  }

  @Override
  public String toString() {
    return "Entity type of " + clientClass
           + " (@" + java.lang.Integer.toHexString(hashCode()) + ")";
  }

  /**
   * Returns the global maximum of entities which can be created at this time
   * for this entity type, considering all of its supertypes.
   */
  MostRestricting globallyAllowedCreations() {
    // Walks from this type up through all supertypes and keeps the smallest allowance; on a tie,
    // the strict comparison keeps the type nearest to this one. For example, if this type allows 5
    // and its supertype 2, the result is 2 with the supertype. If every type returns
    // Integer.MAX_VALUE, the type stays null.
    int min = Integer.MAX_VALUE;
    EntityType<?> mostRestrictingType = null;
    for (EntityType<?> type = this; type != null; type = type.superType()) {
      int n = type.locallyAllowedCreations();
      if (n < min) {
        min = n;
        mostRestrictingType = type;
      }
    }
    return new MostRestricting(min, mostRestrictingType);
  }

  /**
   * A maximum number of allowed entity creations, dependent
   * of the multiplicity and number of entities of a type.
   * The instance of this class is immutable.
   */
  static class MostRestricting {
    /**
     * The maximum number of entities which may still be created.
     * If this value is above 0, more than zero entities can be created.
     */
    final int maxNumberOfNewEntities;
    /**
     * The type in the supertype chain imposing the above maximum,
     * or {@code null} if no type restricts it.
     */
    final EntityType<?> mostRestrictingType;

    MostRestricting(final int n, final EntityType<?> type) {
      maxNumberOfNewEntities = n;
      mostRestrictingType = type;
    }
  }

  /**
   * Returns the maximum number of entities which can be created at this time
   * for this entity type, locally decided by it's multiplicity and
   * entity count only.
   */
  private int locallyAllowedCreations() {
    return multiplicity.allowsCreation(allInstancesCount());
  }

  /**
   * Returns whether creation of entities of this type is allowed in the
   * client's entity network's current state.
   */
  boolean creationAllowedByState() {
    // Same rule as isEditable, applied to creation.
    if (noCreationStates == null)
      return false;
    return !noCreationStates.get(network.clientState());
  }

  /**
   * Returns all entity clients of this type whose entities are incomplete.
   */
  HashSet<EntityClient> incompleteEntityClients() {
    // Only this type's own clients, not those of subtypes, in insertion order.
    final LinkedHashSet<EntityClient> incomplete = new LinkedHashSet<EntityClient>();
    for (EntityClient ec : clients) {
      if (ec.e().isIncomplete())
        incomplete.add(ec);
    }
    return incomplete;
  }

  /**
   * Returns whether this type requires to have more instances, in order
   * to fill an obligatory multiplicity slot.
   */
  boolean isMissingEntities() {
    return multiplicity.getMinimum() > allInstancesCount();
  }

  /**
   * Increments the number of instances, considered both by this instance
   * and all of it's parent types.
   */
  private void incrInstancesCount() {
    // Counts include all subtype instances, since each change is passed up the supertype chain.
    // The network's missing-types counter drops only when the count reaches the minimum exactly:
    // with minimum 2, going from 1 to 2 lowers it, but going from 2 to 3 does not.
    allInstancesCount++;
    if (multiplicity.equalsMinimum(allInstancesCount)) {
      network.decrTypesWithMissingEntitiesCount();
      typesTreeModel().nodeChanged(this);
    }
    EntityType<?> par = superType();
    if (par != null)
      par.incrInstancesCount();
  }

  /**
   * Decrements the number of instances, considered both by this instance
   * and all of it's parent types.
   */
  private void decrInstancesCount() {
    allInstancesCount--;
    // This raise must agree with the lowering in incrInstancesCount, so that each crossing of the
    // minimum changes the network counter once.
    if (multiplicity.isIncomplete(allInstancesCount)) {
      network.incrTypesWithMissingEntitiesCount();
      typesTreeModel().nodeChanged(this);
    }
    EntityType<?> par = superType();
    if (par != null)
      par.decrInstancesCount();
  }

  /**
   * Adds the given client instance as a client of this type,
   * and increments instance counts.
   */
  void addClient(T ec) {
    // The count is raised even if the client was already in the set, so each client must be added
    // only once. removeClient likewise lowers the count unconditionally.
    clients.add(ec);
    incrInstancesCount();
  }

  /**
   * Removes the given client, and decrements the instance counts.
   */
  void removeClient(T ec) {
    clients.remove(ec);
    decrInstancesCount();
  }

  /**
   * Returns the total number of instances of this type.
   */
  final int allInstancesCount() {
    return allInstancesCount;
  }

  /**
   * The clients of this type.
   *
   * @return an unmodifiable set of the clients of this type.
   */
  Set<T> clients() {
    // A read-only view that reflects later additions and removals.
    return Collections.unmodifiableSet(clients);
  }

  /**
   * Retrieves an iterable over all clients
   * of this type and specializations of this type.
   *
   * @see #clients()
   */
  Iterable<T> allClients() {
    // Each iteration starts a fresh iterator.
    return () -> new AllClientsItr();
  }

  /**
   * Iterator over all clients
   * of this type and specializations of this type.
   */
  private final class AllClientsItr implements Iterator<T> {
    /**
     * Clients iterator of the current sub type.
     */
    private Iterator<T> clientsIter;
    /**
     * Iterator over the remaining subtypes.
     */
    private final Iterator<EntityType<T>> entityTypesIter;
    /**
     * The client to be returned on
     * the next call of {@link #next()}.
     */
    private T nextOne;

    /**
     * Constructs this iterator with us as base type.
     */
    private AllClientsItr() {
      // The first type from entityTypesIterator() is skipped and this type's own clients are read
      // directly, so that iterator must yield this type first.
      entityTypesIter = entityTypesIterator();
      entityTypesIter.next();
      clientsIter = clients.iterator();
      nextOne = computeNext();
    }

    /**
     * Returns {@code true} if there are more clients of this type
     * and it's subtypes.
     */
    @Override
    public boolean hasNext() {
      return nextOne != null;
    }

    /**
     * Returns the next client of this type or any of it's subtypes.
     */
    @Override
    public T next() {
      if (nextOne == null) {
        throw new NoSuchElementException();
      }
      T result = nextOne;
      nextOne = computeNext();
      return result;
    }

    /**
     * Removal is not supported.
     */
    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    /**
     * Retrieves the next client to be returned after the
     * current {@code nextOne} value, updating our private
     * state for future calls of this method.
     *
     * @return the next client, or {@code null} if there
     *         are no more clients available.
     */
    private T computeNext() {
      // Subtypes with no clients are skipped by recursing to the next type. A null result marks
      // the end, so a null client would end the iteration early.
      if (clientsIter.hasNext()) {
        return clientsIter.next();
      } else if (entityTypesIter.hasNext()) {
        EntityType<T> entityType = entityTypesIter.next();
        clientsIter = entityType.clients.iterator();
        return computeNext();
      } else {
        return null;
      }
    }
  }

  /**
   * Returns whether this type has got at least one aggregate type.
   *
   * @see #isComponentType()
   */
  public boolean isAggregateType() {
    return aggregateTypes.length != 0;
  }

  /**
   * Returns whether this type has got at least one component type.
   *
   * @see #isAggregateType()
   */
  public boolean isComponentType() {
    return componentTypes.length != 0;
  }

  /**
   * Returns whether this type has got at least one expandable aggregate
   * type.
   */
  boolean isExpandable() {
    return aggregateTypesExpandable.length > 0;
  }

  /**
   * Returns a list of custom tab descriptions of the entity editors
   * of instances of this type.
   */
  ArrayList<CustomTab> getCustomEditorTabInfos() {
    final ArrayList<CustomTab> result = new ArrayList<CustomTab>();
    if (superType() != null) {
      // Supertype tabs come first, then this type's own.
      result.addAll(superType().getCustomEditorTabInfos());
    }
    final EditorConfiguration editorConfig = getDeclaredEditorConfiguration();
    if (editorConfig != null) {
      final CustomTab[] customTabsInfo = editorConfig.customTabs();
      if (customTabsInfo != null) {
        java.util.Collections.addAll(result, customTabsInfo);
      }
    }
    return result;
  }

  /**
   * Returns a list of custom action classes configured for the entity
   * editors of instances of this type.
   */
  ArrayList<Class<? extends EntityEditor.CustomAction>> getCustomActionClasses() {
    final ArrayList<Class<? extends EntityEditor.CustomAction>> result =
        new ArrayList<Class<? extends EntityEditor.CustomAction>>();
    if (superType() != null) {
      // Supertype actions come first, then this type's own.
      result.addAll(superType().getCustomActionClasses());
    }
    final EditorConfiguration editorConfig = getDeclaredEditorConfiguration();
    if (editorConfig != null) {
      final Class<? extends EntityEditor.CustomAction>[] actions =
          editorConfig.customActions();
      if (actions != null) {
        java.util.Collections.addAll(result, actions);
      }
    }
    return result;
  }

  /**
   * Returns our declared editor configuration,
   * or {@code null} if we don't declare one.
   */
  private EditorConfiguration getDeclaredEditorConfiguration() {
    // Only annotations declared on this class itself are read, so a supertype's configuration is
    // not added twice; supertype entries arrive through the recursion in the callers.
    final Annotation[] annots = clientClass().getDeclaredAnnotations();
    for (Annotation annot : annots) {
      if (annot instanceof EditorConfiguration) {
        return (EditorConfiguration) annot;
      }
    }
    return null;
  }

  /**
   * The editors available for reuse with entities of this type.
   * In order to have an entities editor at hand rapidly, they remain open
   * for a while.
   */
  private ArrayList<EntityEditor<T>> entityEditors = null;

  /**
   * The index of the next unused entity editor.
   */
  private int nextEntityEditor;

  /**
   * Returns the entity editor currently used for the given entity,
   * or {@code null} if no usuable editor can be found.
   */
  EntityEditor<T> fetchUsedEntityEditor(final Entity<T> entity) {
    if (entityEditors != null) {
      for (EntityEditor<T> ee : entityEditors) {
        if (ee.getModel() == entity)
          return ee;
      }
    }
    return null;
  }

  /**
   * Returns an unused entity editor useable for reuse.
   */
  EntityEditor<T> fetchUnusedEntityEditor() {
    if (entityEditors == null) {
      entityEditors = new ArrayList<EntityEditor<T>>();
      nextEntityEditor = 0;
    }
    EntityEditor<T> ee;
    // The first free editor is reused before a new one is created; either way it joins the in-use
    // prefix.
    if (entityEditors.size() > nextEntityEditor) {
      ee = entityEditors.get(nextEntityEditor);
    } else {
      ee = new EntityEditor<T>(this);
      entityEditors.add(ee);
    }
    nextEntityEditor++;
    return ee;
  }

  /**
   * Indicates that the given entity editor is now
   * available for reuse.
   */
  void releaseEntityEditor(EntityEditor<T> ee) {
    if (entityEditors == null)
      return;
    int idx = entityEditors.indexOf(ee);
    if (idx < 0)
      return;
    // Entries before nextEntityEditor are in use and the rest are free. Moving the released editor
    // to the end and lowering the index keeps that split: with [A, B, C] and index 2, releasing A
    // gives [B, C, A] and index 1. Release each in-use editor only once, because releasing a free
    // one still lowers the index.
    entityEditors.add(entityEditors.remove(idx));
    nextEntityEditor--;
  }

  /**
   * Closes all entity editors currently being used.
   */
  void closeAllEntityEditors() {
    if (entityEditors == null)
      return;
    // Copy the in-use prefix and drop the cache before removing editors, so any
    // releaseEntityEditor call made during removal finds no cache and returns early. Free editors
    // after the prefix are discarded without removeFromGUI.
    final ArrayList<EntityEditor<T>> active
      = new ArrayList<EntityEditor<T>>(entityEditors.subList(0, nextEntityEditor));
    entityEditors = null;
    for (EntityEditor<T> ee : active) {
      ee.removeFromGUI();
    }
  }

  /**
   * Clears the entity editor cache.
   */
  void clearEntityEditorCache() {
    // Unlike closeAllEntityEditors, this does not remove editors in use from the GUI.
    entityEditors = null;
  }
}
