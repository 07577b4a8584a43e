package oracle.mof.generator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFComment;
import oracle.mof.cmof.CMOFConstraint;
import oracle.mof.cmof.CMOFDataType;
import oracle.mof.cmof.CMOFElement;
import oracle.mof.cmof.CMOFEnumeration;
import oracle.mof.cmof.CMOFEnumerationLiteral;
import oracle.mof.cmof.CMOFNamedElement;
import oracle.mof.cmof.CMOFNamespace;
import oracle.mof.cmof.CMOFPackage;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.datatype.DataTypeManager;
import oracle.mof.datatype.JavaDataType;

/**
 * Generates constants out of meta model.
 */
public class ConstantsGenlet implements MetaModelGenlet
{

  /**
   * Generator and type manager.
   */
  private MetaModelGenerator m_generator;
  /**
   * A new manager is created for each generate run, so Java types are cached only for that run.
   */
  private DataTypeManager m_dtManager;

  /**
   * Directory to output classes to.
   */
  private String m_output;

  private static final String GEN_PACKAGE = "oracle.mof.generator.Package";
  private static final String GEN_NAME = "oracle.mof.generator.Name";
  private static final String XMI_NAME = "org.omg.xmi.xmiName";

  /**
   * Generates classes in package.
   *
   * @param generator The generator.
   * @param metamodel The root package.
   */
  public void generate(MetaModelGenerator generator,
                       CMOFPackage metamodel)
  {
    // These fields must be set before the inner generators run, because they read them through the
    // outer instance.
    m_generator= generator;
    m_dtManager= new DataTypeManager();

    // Get the output location
    m_output= generator.getSwitch("-d");
    if (m_output == null)
      generator.showSyntax("Missing output directory");

    // Generate the package classes
    System.out.println("Generating constants for: " +
                       metamodel.getElementURI());
    System.out.println("                      To: " +
                       getPackageName(metamodel));
    PackageGenerator pg= new PackageGenerator(metamodel);
    pg.generate();
  }

  /**
   * Determines the package name.
   *
   * @param element The element.
   */
  private String getPackageName(CMOFNamedElement element){
    // Check for a package tag
    CMOFTag packageTag= element.getTag(GEN_PACKAGE);
    // A package tag overrides everything else. Otherwise the name comes from walking up the
    // namespaces. For example, package "Core" under a package tagged "a.b" gives "a.b.core".
    // Classes and enumerations take their owner's name with nothing appended.
    if (packageTag != null)
      return packageTag.getValue();
    
    else{
      // Get parent package name
      CMOFNamespace namespace= element.getNamespace();
      // The walk has to reach an element carrying the package tag before it runs out of
      // namespaces.
      if (namespace == null)
        m_generator.showSyntax("Cannot find package for: " +
                               element.getQualifiedName());
      String namespacePackage= getPackageName(namespace);
        
      // Append package
      if (element instanceof CMOFPackage)
        return namespacePackage + "." + element.getName().toLowerCase(Locale.ENGLISH);
        
      else
        return namespacePackage;
    }
  }

  /**
   * Generates out the information to a class.
   */
  private abstract class Generator<T extends CMOFNamedElement>{

    /**
     * The element being generated into a class.
     */
    private T m_element;
    
    /**
     * The output file currently being generated to.
     */
    private PrintWriter m_outFile;

    /**
     * Constructs the generator with the element.
     *
     * @param element The element being generates.
     */
    public Generator(T element){
      m_element= element;
    }

    /**
     * Gets the element being generated.
     *
     * @return The element being generated.
     */
    public T getElement(){
      return m_element;
    }

    /**
     * Generates the element into a file.
     */
    public void generate(){
      try{
        // Create the file for output
        StringBuffer buffer= new StringBuffer();

        // Create directory and base name of file
        buffer.setLength(0);
        // The path is the output directory, then the package with dots turned into separators,
        // then the class name and ".java". For example, "-d out", package "a.b" and class "X" give
        // out/a/b/X.java on Unix.
        buffer.append(m_output);

        String separator= System.getProperty("file.separator");
        // This avoids a doubled separator when the output directory already ends with one.
        if (!m_output.endsWith(separator))
          buffer.append(separator);
        String packageName= getPackageName();
        for(int i= 0; i < packageName.length(); i++){
          char c= packageName.charAt(i);
          if (c == '.')
            buffer.append(separator);
          else
            buffer.append(c);
        }
        buffer.append(separator);
        buffer.append(getClassName());
        buffer.append(".java");
        
        // Output to a file
        System.out.println(buffer.toString());
        File outFile= new File(buffer.toString());
        // FileWriter fails if the package directories do not exist, so they are created first.
        outFile.getParentFile().mkdirs(); // ensure all dirs created
        // Any existing file at this path is overwritten.
        m_outFile= new PrintWriter(new BufferedWriter(new FileWriter(outFile)));

        // Generate out the package--preamble
        generateHeader();

        // Generate out set of imports
        generateImports(getImportsList());

        // Generate class
        generateClassHeader();
        generateClassBody();

        // This closes the brace opened by generateClassHeader.
        println("}");

        // Close file
        m_outFile.close();
      }
      catch (IOException ioe){
        // PrintWriter does not throw IOException on writes, so only a failure to open the file
        // reaches this handler.
        m_generator.showSyntax("Couldn't open for output to " +
                               getClassName() + ".java");
      }
    }

    /**
     * Generates the header information.
     */
    private final void generateHeader(){
      println("/**");
      print(" * ");
      print(getClassName());
      println(".java");
      println(" *");
      println(" * Copyright 2007 by Example Vendor,");
      println(" * 1 Example Way, Sampletown, 00000");
      println(" * All rights reserved.");
      println(" *");
      println(" * This software is the confidential and proprietary information");
      println(" * of Example Vendor.");
      println(" */");

      println();
      print("package ");
      print(getPackageName());
      println(";");
    }

    /**
     * Generates the import information.
     */
    private final void generateImports(TreeSet imports){
      println();
      // The TreeSet yields imports sorted and without duplicates.
      Iterator iter= imports.iterator();
      while(iter.hasNext()){
        print("import ");
        print((String)iter.next());
        println(";");
      }
    }

    /**
     * Gets imports.
     */
    protected abstract TreeSet getImportsList();
      
    /**
     * Generates the class header.
     */
    protected final void generateClassHeader(){
      // Create header
      println();
      generateComment("", m_element);
      print("public interface ");
      print(getClassName());
      String superclasses= getExtends();
      // A null, empty or blank value means no extends clause. ClassGenerator returns "" when a
      // class has no superclasses.
      if (superclasses != null && superclasses.trim().length() > 0){
        print(" extends ");
        print(superclasses);
      }
      println();
      println("{");
    }

    /**
     * Returns package name.
     *
     * @return The package name.
     */
    protected String getPackageName(){
      // The outer class is named explicitly because this method hides the outer getPackageName.
      return ConstantsGenlet.this.getPackageName(m_element);
    }
    
    /**
     * Returns the name of the class.
     *
     * @return The class name.
     */
    protected String getClassName(){
      // Check for a name tag
      CMOFTag genName= m_element.getTag(GEN_NAME);
      // A name tag is used exactly as given, without filtering.
      if (genName != null)
        return genName.getValue();

      else{
        // By default, use the name of element (or the XMI name if set)
        String name= m_element.getName();
        CMOFTag xmiName= m_element.getTag(XMI_NAME);
        if ( xmiName != null)
          name= xmiName.getValue();

        // Remove invalid identifier characters
        StringBuilder builder= new StringBuilder();
        // Invalid characters are dropped, not replaced. For example, "My Class-1" becomes
        // "MyClass1".
        for(int i= 0; i < name.length(); i++){
          char c= name.charAt(i);
          if (Character.isJavaIdentifierPart(c))
            builder.append(c);
        }

        return builder.toString();
      }
    }

    /**
     * Gets the full class name.
     */
    protected String getFullName(){
      // Other generators use this to import a class from a different package.
      return getPackageName() + "." + getClassName();
    }

    /**
     * Returns the interfaces that this class extends.
     *
     * @return The superclasses it extends.
     */
    protected String getExtends(){
      return null;
    }

    /**
     * Generates the class body.
     */
    protected void generateClassBody(){
      // Every generated interface starts with an ELEMENT$ constant.
      printHeading("ELEMENT");

      println();
      println("  /**");
      println("   * Runtime constant to identify element.");
      println("   **/");
      print("  public static final ");
      print(getConstantClass());
      println(" ELEMENT$ =");
      print("    new ");
      print(getConstantClass());
      println("(");
      generateConstantBody();
      println();
      println("    );");
    }

    /**
     * Returns the class of the constant.
     *
     * @return The constant class.
     */
    protected abstract String getConstantClass();

    /**
     * Generates the constant body.  This will normally generate out
     * the list of constant ids.
     */
    protected void generateConstantBody(){
      // Subclasses may print more constructor arguments after this URI, so no trailing comma or
      // newline is written here.
      print("      \"");
      print(m_element.getElementURI());
      print("\"");
    }
      
            
    /**
     * Prints a heading.
     *
     * @param heading The heading to print.
     */
    protected final void printHeading(String heading){
      // Printing 39 slashes twice gives a 78-character rule line.
      final String slash39= "///////////////////////////////////////";

      print("  ");
      print(slash39);
      println(slash39);
      print("  // ");
      println(heading);
      print("  ");
      print(slash39);
      println(slash39);
    }

    /**
     * Generate a comment.
     *
     * @param indent The indent for each comment line.
     * @param element The element with the comment.
     */
    protected void generateComment(String indent, CMOFElement element){
      // Generate comments, if any
      Collection<CMOFComment> comments= element.getOwnedComments();
      // An element with no comments gets no doc block. Each comment body is printed after a single
      // " * " prefix.
      if (comments.size() > 0){
        print(indent);
        println("/**");
        Iterator<CMOFComment> iter2= comments.iterator();
        while(iter2.hasNext()){
          CMOFComment comment= iter2.next();

          print(indent);
          print(" * ");
          println(comment.getBody());
        }
        print(indent);
        println(" **/");  
      }
    }

    /**
     * Prints value.
     *
     * @param num The value.
     */
    protected final void print(int num){
      m_outFile.print(num);
    }

    /**
     * Prints string.
     *
     * @param text The string.
     */
    protected final void print(String text){
      m_outFile.print(text);
    }

    /**
     * Prints value.
     *
     * @param num The value.
     */
    protected final void println(int num){
      m_outFile.println(num);
    }

    /**
     * Prints string.
     *
     * @param text The string.
     */
    protected final void println(String text){
      m_outFile.println(text);
    }

    /**
     * Prints an end-of-line.
     */
    protected final void println(){
      m_outFile.println();
    }

    /**
     * Converts a name with the initial letter capitalized and the
     * internal letters capitalized in a camel-case style into a name
     * that has all words in the name capitalized and the words
     * separated by underscores.  For example "FooBarCart" is changed
     * into "FOO_BAR_CART".
     *
     * @param element The element to convert.
     */
    protected final String convertNameToAttributeName(CMOFNamedElement element){
      // Check for a name tag
      CMOFTag genName= element.getTag(GEN_NAME);
      // A name tag is returned unchanged, skipping the case conversion below.
      if (genName != null)
        return genName.getValue();

      else{
        // By default, use the name of element (or the XMI name if set)
        String name= element.getName();
        CMOFTag xmiName= element.getTag(XMI_NAME);
        if ( xmiName != null)
          name= xmiName.getValue();
      
        // Trims leading/trailing invalid characters; replace internal ones with underscore
        int numUnderscores= 0;
        boolean firstChar= true;
        boolean previousLowerCase= false;
        StringBuilder buffer= new StringBuilder();
        // Examples: "FooBarCart" gives "FOO_BAR_CART", "foo bar" gives "FOO_BAR" and "foo-bar"
        // gives "FOO__BAR". An underscore is added only before an uppercase letter that follows a
        // lowercase one, so "URLPath" gives "URLPATH". Invalid leading characters are skipped.
        // Pending underscores are only written before a later valid character, so trailing invalid
        // characters vanish.
        for(int i= 0; i < name.length(); i++){
          char c= name.charAt(i);
          if ((firstChar && Character.isJavaIdentifierStart(c)) ||
              (!firstChar && Character.isJavaIdentifierPart(c))){
            // Check for previous lowercase, current upper
            if (previousLowerCase && Character.isUpperCase(c))
              numUnderscores++;

            // Add underscore if necessary (if not leading)
            while (numUnderscores > 0){
              buffer.append('_');
              numUnderscores--;
            }

            // Add character
            buffer.append(Character.toUpperCase(c));

            firstChar= false;
            previousLowerCase= Character.isLowerCase(c);
            if (previousLowerCase)
              numUnderscores= 0;
          }
          else{
            // Ignore if leading
            if (!firstChar)
              // Treat spaces as single underscores; normalize other characters to double underscore
              numUnderscores+= (c == ' ') ? 1 : 2;
            // An invalid character breaks the lowercase-to-uppercase rule, so "a-B" gives "A__B",
            // not "A___B".
            previousLowerCase= false;
          }
        }

        return buffer.toString();
      }
    }
    
  }

  /**
   * Generates the package.
   */
  private class PackageGenerator extends Generator<CMOFPackage>{

    /**
     * Constructs the package generator.
     */
    public PackageGenerator(CMOFPackage pck){
      super(pck);
    }

    protected String getConstantClass(){
      // Every package's constants go into a file named MetaPackage_ inside that package's own
      // directory.
      return "ElementConstant<CMOFPackage>";
    }

    /**
     * Generates the package.
     */
    public void generate(){
      // The package file is written before its members. Nested packages recurse; owned members
      // that are not enumerations, classes or packages produce no file.
      super.generate();

      // Generate out child elements
      Iterator<CMOFNamedElement> iter= getElement().getOwnedMembers().iterator();
      while (iter.hasNext()){
        // Get next child
        CMOFNamedElement namedElement= iter.next();
        
        // Generate out
        if (namedElement instanceof CMOFEnumeration)
          (new EnumerationGenerator((CMOFEnumeration)namedElement)).generate();
                   
        else if (namedElement instanceof CMOFClass)
          (new ClassGenerator((CMOFClass)namedElement)).generate();
                       
        else if (namedElement instanceof CMOFPackage)
          (new PackageGenerator((CMOFPackage)namedElement)).generate();
      }
    }

    protected String getClassName(){
      return "MetaPackage_";
    }

    protected TreeSet getImportsList(){
      TreeSet imports= new TreeSet();
      
      // Standard list
      imports.add("oracle.mof.cmof.CMOFPackage");
      imports.add("oracle.mof.cmof.ElementConstant");

      return imports;
    }

  }

  /**
   * Generates the Class.
   */
  private class ClassGenerator extends Generator<CMOFClass>{

    /**
     * Constructs the class generator.
     */
    public ClassGenerator(CMOFClass clazz){
      super(clazz);
    }

    /**
     * These imports must cover every simple type name that generateClassBody and getExtends print.
     */
    protected TreeSet getImportsList(){
      TreeSet imports= new TreeSet();

      // Add standard type used in this class
      imports.add("oracle.mof.cmof.ClassConstant");

      // Add other classes that define the superclasses
      Collection<CMOFClass> superclasses= getElement().getSuperClasses();
      Iterator<CMOFClass> iter= superclasses.iterator();
      while(iter.hasNext()){
        // Get superclass
        CMOFClass superclass= iter.next();

        // Add class if not in same package
        if (superclass.getOwner() != getElement().getOwner())
          imports.add((new ClassGenerator(superclass)).getFullName());
      }
    
      // Add imports for attributes within class
      Collection<CMOFProperty> attributes= getElement().getOwnedAttributes();
      Iterator<CMOFProperty> attributeIter= attributes.iterator();
      while (attributeIter.hasNext()){
        // Get next attribute
        CMOFProperty attribute= attributeIter.next();
      
        // Add type of attribute
        imports.add("oracle.mof.cmof.PropertyConstant");
        if (attribute.getType() instanceof CMOFClass){
          imports.add("oracle.mof.model.FacilityObject");
          imports.add("oracle.mof.model.TransactionObject");
        }
        else{
          CMOFDataType dt= (CMOFDataType)attribute.getType();
          JavaDataType jdt= m_dtManager.getDataType(dt);
          Class javaType= jdt.getJavaType();
          // java.lang types are visible without an import.
          if (!javaType.getPackage().getName().equals("java.lang"))
            imports.add(javaType.getName());
        }
        // These imports match the collection types printed for multi-valued attributes in
        // generateClassBody.
        if (attribute.getUpper() > 1){
          imports.add("java.util.Collection");
          if (attribute.isUnique())
            imports.add("oracle.mof.model.ListSet");
          else
            imports.add("java.util.List");
        }
        if (attribute.isReadOnly())
          imports.add("oracle.mof.model.ReadOnlyException");
      }

      // Add imports for rules, if any
      if ( getElement().getOwnedRules().size() > 0){
        // Rule constants are declared as ElementConstant<CMOFConstraint>.
        imports.add("oracle.mof.cmof.CMOFConstraint");
        imports.add("oracle.mof.cmof.ElementConstant");
      }

      return imports;
    }

    /**
     * Only simple names are printed here. Superclasses in other packages resolve through the
     * imports added in getImportsList.
     */
    protected String getExtends(){
      StringBuilder extendsClause= new StringBuilder();
      
      // Add superclasses
      Iterator<CMOFClass> iter= getElement().getSuperClasses().iterator();
      while (iter.hasNext()){
        // Separate superclasses
        if (extendsClause.length() > 0)
          extendsClause.append(", ");
         
        // Add superclass name
        extendsClause.append((new ClassGenerator(iter.next())).getClassName());
      }

      return extendsClause.toString();
    }
      
    protected void generateClassBody(){
      // Generate the element constant
      super.generateClassBody();
    
      // Generate out constants for attributes within class
      Collection<CMOFProperty> attributes= getElement().getOwnedAttributes();
      if (attributes.size() > 0){
        println();
        printHeading("OWNED ATTRIBUTES");

        Iterator<CMOFProperty> iter= attributes.iterator();
        while (iter.hasNext()){
          // Get next attribute
          CMOFProperty attribute= iter.next();

          // The type of the property constant
          println();
          // Examples: a writable single String attribute gives PropertyConstant<String, String,
          // String>. A read-only unique multi-valued String gives PropertyConstant<ListSet<?
          // extends String>, ListSet<? extends String>, ReadOnlyException>. A writable non-unique
          // multi-valued class attribute gives PropertyConstant<List<? extends FacilityObject>,
          // List<TransactionObject>, Collection<TransactionObject>>.
          StringBuilder pcClassBuilder= new StringBuilder("PropertyConstant<");

          // Add type of attribute
          String typePrefix= null;
          if (attribute.getUpper() > 1){
            typePrefix= (attribute.isUnique()) ? "ListSet<" : "List<";

            pcClassBuilder.append(typePrefix);
            pcClassBuilder.append("? extends ");
          }

          // The Java class that stores the single values
          String tType;
          if (attribute.getType() instanceof CMOFClass){
            tType= "TransactionObject";
            pcClassBuilder.append("FacilityObject");
          }
          else{
            CMOFDataType dt= (CMOFDataType)attribute.getType();
            JavaDataType jdt= m_dtManager.getDataType(dt);
            Class javaType= jdt.getJavaType();
            // The simple name relies on the import added in getImportsList, or on java.lang.
            tType= javaType.getSimpleName();
            pcClassBuilder.append(tType);
          }

          // Add the type of the collection if the attribute as a range of values
          if (typePrefix != null){
            pcClassBuilder.append(">, ");
            pcClassBuilder.append(typePrefix);
            if (attribute.isReadOnly())
              pcClassBuilder.append("? extends ");
            pcClassBuilder.append(tType);
            pcClassBuilder.append(">");
            tType= "Collection<" + tType + ">";
          }
          else{
            pcClassBuilder.append(", ");
            pcClassBuilder.append(tType);
          }

          // Add the type of the single type of object set for the property
          pcClassBuilder.append(", ");
          pcClassBuilder.append((attribute.isReadOnly()) ? "ReadOnlyException" : tType);
          
          // Add the close delimiter
          pcClassBuilder.append(">");

          // The property constant class
          String pcClass= pcClassBuilder.toString();

          // Generate comment
          generateComment("  ", attribute);

          // Define property constant
          print("  public static final " + pcClass + " ");
          print(convertNameToAttributeName(attribute));
          println(" =");
          println("    new " + pcClass + "(");
          print("      \"");
          print(attribute.getElementURI());
          println("\",");
          print("      ");
          // The second constructor argument is the attribute's index within its class.
          println(getElement().getAttributeInternalIndex(attribute));
          println("    );");
        }
      }

      // Generate out rules, if any
      Collection<CMOFConstraint> rules= getElement().getOwnedRules();
      if (rules.size() > 0){
        println();
        printHeading("OWNED RULES");

        Iterator<CMOFConstraint> iter= rules.iterator();
        while(iter.hasNext()){
          // Get next rule
          CMOFConstraint rule= iter.next();
          
          // Generate out constant
          println();
          generateComment("  ", rule);
          print("  public static final ElementConstant<CMOFConstraint> ");
          print(convertNameToAttributeName(rule));
          println(" =");
          println("    new ElementConstant<CMOFConstraint>(");
          print("      \"");
          print(rule.getElementURI());
          println("\"");
          println("    );");
        }
      }
    }

    protected String getConstantClass(){
      return "ClassConstant";
    }

    /**
     * A ClassConstant takes the element URI followed by the class index.
     */
    protected void generateConstantBody(){
      // Add in the id URI
      super.generateConstantBody();
      println(",");
      print("      ");
      print(getElement().getClassIndex());
    }

  }

  /**
   * Generates out enumeration.
   */
  private class EnumerationGenerator extends Generator<CMOFEnumeration>{

    /**
     * Constructs the enumeration generator.
     */
    public EnumerationGenerator(CMOFEnumeration enumeration){
      super(enumeration);
    }

    protected String getConstantClass(){
      return "ElementConstant<CMOFEnumeration>";
    }

    protected void generateClassBody(){
      // Generate the element constant
      super.generateClassBody();

      // Generate out literals
      Collection<CMOFEnumerationLiteral> literals= getElement().getOwnedLiterals();
      if (literals.size() > 0){
        println();
        printHeading("OWNED LITERALS");

        Iterator<CMOFEnumerationLiteral> iter= literals.iterator();
        while(iter.hasNext()){
          // Get next literal
          CMOFEnumerationLiteral literal= iter.next();
          println();
          generateComment("  ", literal);
          print("  public static final String ");
          print(convertNameToAttributeName(literal));
          println(" =");
          print("    \"");
          // The constant's value is the literal's raw name; only the identifier is converted.
          print(literal.getName());
          println("\";");
        }
      }
    }

    protected TreeSet getImportsList(){
      TreeSet imports= new TreeSet();
      imports.add("oracle.mof.cmof.CMOFEnumeration");
      imports.add("oracle.mof.cmof.ElementConstant");

      return imports;
    }

  }
  
}
