/*
 * Parses a spec DOM into one ComponentDNA per component and builds Component objects from them by
 * reflection. The first instance(os, spec) call creates the single factory: it resolves the OS,
 * passes the OS suffix to IndividualGroup, reads the ComponentList element and hands the resulting
 * set to Group. Later calls reuse that factory. getComponent picks a shared or OS-specific class
 * for a DNA and calls its (String, String) constructor with the requirement and criteria, falling
 * back to a Stub on any failure. Component reads messageResourceFactory for its corrective texts.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.MessageResourceFactory;
import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.menu.Group;
import com.jaltatia.ccr.cat.menu.IndividualGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ComponentFactory reads all the components and their attributes specified
 * in the SpecFile for the current OS.
 */

public class ComponentFactory {
    private static Logger log = Logger.getLogger(ComponentFactory.class);
    /**
     * Keeps document order; since DNA equality is by componentName, a later element with the same
     * tag name is not added.
     */
    private LinkedHashSet<ComponentDNA> componentSet = new LinkedHashSet<ComponentDNA>();
    private ComponentFactory.OS os;
    private Node spec;
    private static ComponentFactory factory = null;
    public static Database database;
    public static MessageResourceFactory messageResourceFactory = null;

    public enum OS {
        Linux, Solaris, Windows;

        /**
         * Matches on a prefix of the OS name, so "Windows 10" gives Windows and "SunOS" gives
         * Solaris; any other name is logged and throws.
         */
        public static OS getOs(String os) {
            if (os.startsWith("Windows"))
                return OS.Windows;
            else if (os.startsWith("Linux"))
                return OS.Linux;
            else if (os.startsWith("Sun"))
                return OS.Solaris;
            else {
                log.error("SDP does not support your operating system, " + os);

                throw new RuntimeException();
            }
        }

        /**
         * Suffix that getComponent uses to build OS-specific class names: with ".Lin", a component
         * Memory becomes <package>.LinMemory.
         */
        public String getStr() {
            switch (this) {
            case Linux:
                return ".Lin";
            case Solaris:
                return ".Sol";
            case Windows:
                return ".Win";
            default:
                return "Fix OS!!!";
            }
        }

        /**
         * Compares a spec child element name with this OS ignoring case, so both <Linux> and
         * <linux> select Linux.
         */
        private boolean match(String os) {
            switch (this) {
            case Linux:
                return "linux".equalsIgnoreCase(os);
            case Solaris:
                return "solaris".equalsIgnoreCase(os);
            case Windows:
                return "windows".equalsIgnoreCase(os);
            default:
                return false;
            }
        }
    }

    public enum Database {
        DB2, Oracle, Postgres;

        /**
         * Unknown names, including null, are logged and printed, and null is returned instead of
         * an exception.
         */
        public static Database getDatabase(String database) {
            if ("Oracle".equalsIgnoreCase(database))
                return Database.Oracle;
            else if ("Postgres".equalsIgnoreCase(database))
                return Database.Postgres;
            else if ("DB2".equalsIgnoreCase(database))
                return DB2;
            else {
                log.error("SDP does not support your database, " + database);
                System.out.println("SDP does not support your database, "
                        + database);
                return null;
            }
        }
    }

    /**
     * The arguments are used only on the first call; after that the existing factory is returned
     * unchanged.
     */
    public static ComponentFactory instance(String os, Node spec) {
        if (factory == null)
            factory = new ComponentFactory(os, spec);
        return factory;
    }

    public static ComponentFactory instance() {
        if (factory != null)
            return factory;
        else
            throw new RuntimeException(
                    "error, ComponentFactory must be instanciated before this call.");
    }

    private ComponentFactory(String os, Node spec) {
        this.os = OS.getOs(os);
        this.spec = spec;
        IndividualGroup.setOs(this.os.getStr());
        init();
        Group.setDNASet(componentSet);
    }

    private void init() {
        // The spec must have a ComponentList child; each element under it becomes one DNA whose
        // component name and class name both start as the tag name.
        Element componentListElem = ComponentRank.getChildElement(spec,
                "ComponentList");
        NodeList componentList = componentListElem.getChildNodes();

        for (int j = 0; j < componentList.getLength(); j++) {
            Node component = componentList.item(j);
            if (component.getNodeType() == Node.ELEMENT_NODE) {
                ComponentDNA componentDNA = new ComponentDNA();
                componentDNA.className = componentDNA.componentName = component
                        .getNodeName();
                NamedNodeMap attrib = component.getAttributes();

                // criteria is read without a null check, while a missing group becomes the empty
                // string.
                componentDNA.criteria = attrib.getNamedItem("criteria")
                        .getNodeValue();
                componentDNA.group = attrib.getNamedItem("group") == null ? ""
                        : attrib.getNamedItem("group").getNodeValue();

                // The DNA is added before initComponent fills in req; this is harmless because the
                // hash uses only componentName, which never changes afterwards.
                componentSet.add(componentDNA);

                initComponent(component, componentDNA);
            }
        }
    }

    /**
     * Stops at the first child that is either text not starting with whitespace, which acts as a
     * requirement shared by every OS, or an element named for the current OS. For example, <Memory
     * criteria="NoLess"><linux>512</linux><windows>1024</windows></Memory> on Linux yields
     * className "Memory.linux" and req "512". If no child matches, req stays null.
     */
    private void initComponent(Node component, ComponentDNA dna) {
        NodeList nodeList = component.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            short type = node.getNodeType();
            String value = node.getNodeValue();
            if (type == Node.TEXT_NODE && !Character.isWhitespace(value.charAt(0))) {
                dna.req = value;
                break;
            } else if (type == Node.ELEMENT_NODE) {
                if (os.match(node.getNodeName())) {
                    initOS(node, dna);
                    break;
                }
            }
        }
    }

    /**
     * Appends the OS tag to className and keeps the last text child as req, so each later text
     * node, even pure whitespace, overwrites the earlier ones.
     */
    private void initOS(Node os, ComponentDNA dna) {
        dna.className += "." + os.getNodeName();
        NodeList nodeList = os.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            short type = node.getNodeType();
            if (type == Node.TEXT_NODE) {
                dna.req = node.getNodeValue();
            }
        }
    }

    /**
     * Each DNA goes through getComponent twice, which builds two instances, and the second one is
     * the one added. Stubs from failed lookups are dropped, and the order follows the iteration of
     * dnaColl.
     */
    public List<? extends Component> getComponentList(final Set<ComponentDNA> dnaColl) {
        List<Component> res = new ArrayList<Component>();
        for (ComponentDNA dna : dnaColl) {
            if (getComponent(dna) instanceof Stub)
                continue;
            res.add(getComponent(dna));
        }
        return res;
    }

    void show() {
        for (ComponentDNA dna : componentSet)
            System.out.println(dna);
    }

    public Set<ComponentDNA> getComponentSet() {
        return componentSet;
    }

    /**
     * Parsed settings of one component; equality and hash use only componentName, so two DNAs with
     * the same name but different requirements are equal.
     */
    public static class ComponentDNA {
        private String componentName, className, criteria, group, req;

        public ComponentDNA() {
        }

        public ComponentDNA(String name) {
            componentName = name;
        }

        protected ComponentDNA clone() {
            ComponentDNA dna = new ComponentDNA();
            dna.componentName = componentName;
            dna.className = className;
            dna.criteria = criteria;
            dna.req = req;
            dna.group = group;
            return dna;
        }

        public String getGroup() {
            return group;
        }

        public String getComponentName() {
            return componentName;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public void setComponentName(String componentName) {
            this.componentName = componentName;
        }

        public void setCriteria(String criteria) {
            this.criteria = criteria;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public void setReq(String req) {
            this.req = req;
        }

        public String getReq() {
            return req;
        }

        public int hashCode() {
            return componentName.hashCode();
        }

        public boolean equals(Object o) {
            if (o instanceof ComponentDNA) {
                ComponentDNA dna = (ComponentDNA) o;
                return componentName.equals(dna.componentName);
            }
            return false;
        }

        public String toString() {
            return "componentName=" + componentName + ", classname=" + className
                    + ", criteria=" + criteria + ", req=" + req;
        }
    }

    /**
     * Tries <package>.<componentName> first, then the OS-specific form such as
     * com.jaltatia.ccr.cat.component.LinMemory. The class needs a public (String, String)
     * constructor, which is called with req and then criteria. A missing class or constructor, or
     * any exception thrown while constructing, is logged and replaced by a Stub named after the
     * component. The DNA's className is not used here.
     */
    public Component getComponent(ComponentDNA dna) {
        String packageStr = ComponentFactory.class.getPackage().getName();
        String className = null;
        try {
            Class.forName(packageStr + "." + dna.componentName);
            className = packageStr + "." + dna.componentName;
        } catch (ClassNotFoundException e) {
            className = packageStr + os.getStr() + dna.componentName;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Component> c = (Class<? extends Component>) Class
                    .forName(className);
            Constructor<? extends Component> con = c.getConstructor(String.class,
                    String.class);
            return con.newInstance(dna.req, dna.criteria);
        } catch (Exception e) {
            log.error(e);
            return new Stub(dna.componentName);
        }
    }

    /**
     * Pads with spaces to column 6 after the index and to column 30 after the name. For example,
     * idx 3 and name "Disk" give "  3)  Disk", then spaces up to length 30, then desc. Longer text
     * is not cut; it simply gets no padding.
     */
    public static String formatList(int idx, String name, String desc) {
        String indent = "  ";
        int tab1 = 6;
        int tab2 = 30;
        StringBuffer res = new StringBuffer(indent + idx + ")");
        for (int i = res.length(); i < tab1; i++)
            res.append(" ");
        res.append(name);
        for (int i = res.length(); i < tab2; i++)
            res.append(" ");
        res.append(desc);
        return res.toString();
    }
}
