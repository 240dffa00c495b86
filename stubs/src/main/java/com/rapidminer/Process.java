// Stand-in for RapidMiner 5: a process read from a process file, run on the objects given to it.
package com.rapidminer;

import com.rapidminer.operator.ExecutionUnit;
import com.rapidminer.operator.IOContainer;
import com.rapidminer.operator.IOObject;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorChain;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The file holds {@code <process><operator class="process"><process>...</process></operator></process>};
 * a process element lists operators ({@code <operator class="KEY" name="NAME">} with
 * {@code <parameter key value>}, {@code <list key>} of parameters, and one {@code <process>} per
 * subprocess of a chain) and {@code <connect from_op from_port to_op to_port>} elements. A connect
 * without from_op starts at the subprocess's source, one without to_op ends at its sink; at the top
 * these are "input N" and "result N".
 */
public class Process {

    private final File processFile;
    private final ExecutionUnit root = new ExecutionUnit(null, "Process");

    public Process(File processFile) throws IOException, OperatorException {
        this.processFile = processFile;
        Element document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(processFile).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot read process file " + processFile + ": " + e.getMessage(), e);
        }
        Element rootOperator = child(document, "operator");
        Element rootProcess = rootOperator == null ? null : child(rootOperator, "process");
        if (!"process".equals(document.getTagName()) || rootProcess == null) {
            throw new IOException("Not a process file: " + processFile);
        }
        readUnit(rootProcess, root, true);
    }

    public File getProcessFile() {
        return processFile;
    }

    /** The operator of that name at the top of the process, or null. */
    public Operator getOperator(String name) {
        // Only operators placed directly in the root process are searched here. A name inside a
        // subprocess gives null in this stub, whereas RapidMiner's Process finds operators at any
        // depth of the process by name.
        for (Operator operator : root.getOperators()) {
            if (operator.getName().equals(name)) {
                return operator;
            }
        }
        return null;
    }

    /** Gives the objects to "input 1", "input 2"..., runs the operators and returns what reached "result 1", "result 2"... */
    public IOContainer run(IOContainer input) throws OperatorException {
        IOObject[] objects = input.getIOObjects();
        for (int i = 0; i < objects.length; i++) {
            OutputPort source = root.getInnerSources().getPortByName("input " + (i + 1));
            if (source != null) {
                source.deliver(objects[i]);
            }
        }
        root.execute();
        List<IOObject> results = new ArrayList<IOObject>();
        for (int i = 1, found = 0; found < root.getInnerSinks().getAllPorts().size(); i++) {
            InputPort sink = root.getInnerSinks().getPortByName("result " + i);
            if (sink != null) {
                found++;
                if (sink.getDataOrNull() != null) {
                    results.add(sink.getDataOrNull());
                }
            }
        }
        return new IOContainer(results.toArray(new IOObject[0]));
    }

    private void readUnit(Element element, ExecutionUnit unit, boolean top) throws OperatorException {
        Map<String, Operator> operators = new HashMap<String, Operator>();
        for (Element operatorElement : children(element, "operator")) {
            Operator operator = RapidMiner.createOperator(operatorElement.getAttribute("class"));
            operator.setName(operatorElement.getAttribute("name"));
            operator.setProcess(this);
            int subprocess = 0;
            // Children other than parameter, list and process are skipped. An enumeration element
            // in a process file therefore sets nothing in this stub, while RapidMiner reads
            // enumeration parameters from it.
            for (Element setting : children(operatorElement, null)) {
                if (setting.getTagName().equals("parameter")) {
                    operator.setParameter(setting.getAttribute("key"), setting.getAttribute("value"));
                } else if (setting.getTagName().equals("list")) {
                    List<String[]> list = new ArrayList<String[]>();
                    for (Element entry : children(setting, "parameter")) {
                        list.add(new String[]{entry.getAttribute("key"), entry.getAttribute("value")});
                    }
                    operator.setListParameter(setting.getAttribute("key"), list);
                } else if (setting.getTagName().equals("process")) {
                    if (!(operator instanceof OperatorChain) || subprocess >= ((OperatorChain) operator).getNumberOfSubprocesses()) {
                        throw new OperatorException("Operator '" + operator.getName() + "' has no subprocess " + (subprocess + 1) + ".");
                    }
                    readUnit(setting, ((OperatorChain) operator).getSubprocess(subprocess++), false);
                }
            }
            unit.addOperator(operator);
            operators.put(operator.getName(), operator);
        }
        for (Element connect : children(element, "connect")) {
            OutputPort from = source(unit, operators, connect.getAttribute("from_op"), connect.getAttribute("from_port"), top);
            InputPort to = sink(unit, operators, connect.getAttribute("to_op"), connect.getAttribute("to_port"), top);
            from.connectTo(to);
        }
    }

    private static OutputPort source(ExecutionUnit unit, Map<String, Operator> operators, String operatorName, String portName, boolean top) throws OperatorException {
        OutputPort port;
        if (operatorName.isEmpty()) {
            port = unit.getInnerSources().getPortByName(portName);
            if (port == null && top && portName.matches("input [1-9][0-9]*")) {
                port = unit.getInnerSources().createPort(portName);
            }
        } else {
            port = operator(operators, operatorName).getOutputPorts().getPortByName(portName);
        }
        if (port == null) {
            throw new OperatorException("No output port '" + portName + "' at " + (operatorName.isEmpty() ? "the source of " + unit.getName() : "operator '" + operatorName + "'") + ".");
        }
        return port;
    }

    private static InputPort sink(ExecutionUnit unit, Map<String, Operator> operators, String operatorName, String portName, boolean top) throws OperatorException {
        InputPort port;
        if (operatorName.isEmpty()) {
            port = unit.getInnerSinks().getPortByName(portName);
            if (port == null && top && portName.matches("result [1-9][0-9]*")) {
                port = unit.getInnerSinks().createPort(portName);
            }
        } else {
            port = operator(operators, operatorName).getInputPorts().getPortByName(portName);
        }
        if (port == null) {
            throw new OperatorException("No input port '" + portName + "' at " + (operatorName.isEmpty() ? "the sink of " + unit.getName() : "operator '" + operatorName + "'") + ".");
        }
        return port;
    }

    private static Operator operator(Map<String, Operator> operators, String name) throws OperatorException {
        Operator operator = operators.get(name);
        if (operator == null) {
            throw new OperatorException("No operator named '" + name + "' in the process.");
        }
        return operator;
    }

    private static Element child(Element element, String tag) {
        List<Element> children = children(element, tag);
        return children.isEmpty() ? null : children.get(0);
    }

    /** The child elements with the tag, or all of them for null. */
    private static List<Element> children(Element element, String tag) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || ((Element) node).getTagName().equals(tag))) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
