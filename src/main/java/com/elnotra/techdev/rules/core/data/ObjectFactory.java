package com.elnotra.techdev.rules.core.data;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _TriggerTemplate_QNAME = new QName("rules-core", "triggerTemplate");
    private final static QName _ConditionalTemplates_QNAME = new QName("rules-core", "conditionalTemplates");
    private final static QName _Conditional_QNAME = new QName("rules-core", "conditional");
    private final static QName _RuleTemplate_QNAME = new QName("rules-core", "ruleTemplate");
    private final static QName _ActionTemplate_QNAME = new QName("rules-core", "actionTemplate");
    private final static QName _Inputs_QNAME = new QName("rules-core", "inputs");
    private final static QName _Rule_QNAME = new QName("rules-core", "rule");
    private final static QName _Trigger_QNAME = new QName("rules-core", "trigger");
    private final static QName _ConditionalTemplate_QNAME = new QName("rules-core", "conditionalTemplate");
    private final static QName _ActionTemplates_QNAME = new QName("rules-core", "actionTemplates");
    private final static QName _RuleTemplates_QNAME = new QName("rules-core", "ruleTemplates");
    private final static QName _TriggerTemplates_QNAME = new QName("rules-core", "triggerTemplates");
    private final static QName _Action_QNAME = new QName("rules-core", "action");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.elnotra.techdev.rules.core.data
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Action }
     * 
     */
    public Action createAction() {
        // Returns a new Action with every attribute declared in Action left null. Only properties
        // set afterwards are marshalled as attributes.
        return new Action();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Action }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "action")
    public JAXBElement<Action> createAction(Action value) {
        // Wraps the value as a top-level action element in namespace rules-core. The null scope
        // marks it as a global declaration rather than one local to an enclosing type.
        return new JAXBElement<Action>(_Action_QNAME, Action.class, null, value);
    }

    /**
     * Create an instance of {@link ActionTemplate }
     * 
     */
    public ActionTemplate createActionTemplate() {
        return new ActionTemplate();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ActionTemplate }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "actionTemplate")
    public JAXBElement<ActionTemplate> createActionTemplate(ActionTemplate value) {
        // The ActionTemplate inside still needs its inputs set if the written XML is to contain
        // the required inputs element.
        return new JAXBElement<ActionTemplate>(_ActionTemplate_QNAME, ActionTemplate.class, null, value);
    }

    /**
     * Create an instance of {@link ActionTemplates }
     * 
     */
    public ActionTemplates createActionTemplates() {
        return new ActionTemplates();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ActionTemplates }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "actionTemplates")
    public JAXBElement<ActionTemplates> createActionTemplates(ActionTemplates value) {
        return new JAXBElement<ActionTemplates>(_ActionTemplates_QNAME, ActionTemplates.class, null, value);
    }

    /**
     * Create an instance of {@link Actions }
     * 
     */
    public Actions createActions() {
        // This factory declares no element for Actions. It can be written at top level only when
        // wrapped in a JAXBElement built by hand, and otherwise appears nested.
        return new Actions();
    }

    /**
     * Create an instance of {@link Conditional }
     * 
     */
    public Conditional createConditional() {
        return new Conditional();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Conditional }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "conditional")
    public JAXBElement<Conditional> createConditional(Conditional value) {
        // Uses the same null global scope as the other declarations. Conditional is marshalled
        // under the conditional name in rules-core.
        return new JAXBElement<Conditional>(_Conditional_QNAME, Conditional.class, null, value);
    }

    /**
     * Create an instance of {@link ConditionalTemplate }
     * 
     */
    public ConditionalTemplate createConditionalTemplate() {
        return new ConditionalTemplate();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ConditionalTemplate }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "conditionalTemplate")
    public JAXBElement<ConditionalTemplate> createConditionalTemplate(ConditionalTemplate value) {
        return new JAXBElement<ConditionalTemplate>(_ConditionalTemplate_QNAME, ConditionalTemplate.class, null, value);
    }

    /**
     * Create an instance of {@link ConditionalTemplates }
     * 
     */
    public ConditionalTemplates createConditionalTemplates() {
        return new ConditionalTemplates();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ConditionalTemplates }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "conditionalTemplates")
    public JAXBElement<ConditionalTemplates> createConditionalTemplates(ConditionalTemplates value) {
        return new JAXBElement<ConditionalTemplates>(_ConditionalTemplates_QNAME, ConditionalTemplates.class, null, value);
    }

    /**
     * Create an instance of {@link Conditionals }
     * 
     */
    public Conditionals createConditionals() {
        // Like Actions, Conditionals has no element declaration in this factory, so it normally
        // appears only nested.
        return new Conditionals();
    }

    /**
     * Create an instance of {@link Input }
     * 
     */
    public Input createInput() {
        return new Input();
    }

    /**
     * Create an instance of {@link Inputs }
     * 
     */
    public Inputs createInputs() {
        return new Inputs();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Inputs }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "inputs")
    public JAXBElement<Inputs> createInputs(Inputs value) {
        // Inputs also appears nested in the template types. This declaration lets it stand alone
        // as a top-level element too.
        return new JAXBElement<Inputs>(_Inputs_QNAME, Inputs.class, null, value);
    }

    /**
     * Create an instance of {@link Rule }
     * 
     */
    public Rule createRule() {
        return new Rule();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Rule }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "rule")
    public JAXBElement<Rule> createRule(Rule value) {
        // Lets a Rule be written or read as a top-level rule element.
        return new JAXBElement<Rule>(_Rule_QNAME, Rule.class, null, value);
    }

    /**
     * Create an instance of {@link RuleTemplate }
     * 
     */
    public RuleTemplate createRuleTemplate() {
        return new RuleTemplate();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RuleTemplate }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "ruleTemplate")
    public JAXBElement<RuleTemplate> createRuleTemplate(RuleTemplate value) {
        return new JAXBElement<RuleTemplate>(_RuleTemplate_QNAME, RuleTemplate.class, null, value);
    }

    /**
     * Create an instance of {@link RuleTemplates }
     * 
     */
    public RuleTemplates createRuleTemplates() {
        return new RuleTemplates();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RuleTemplates }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "ruleTemplates")
    public JAXBElement<RuleTemplates> createRuleTemplates(RuleTemplates value) {
        return new JAXBElement<RuleTemplates>(_RuleTemplates_QNAME, RuleTemplates.class, null, value);
    }

    /**
     * Create an instance of {@link Rules }
     * 
     */
    public Rules createRules() {
        return new Rules();
    }

    /**
     * Create an instance of {@link Trigger }
     * 
     */
    public Trigger createTrigger() {
        return new Trigger();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Trigger }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "trigger")
    public JAXBElement<Trigger> createTrigger(Trigger value) {
        return new JAXBElement<Trigger>(_Trigger_QNAME, Trigger.class, null, value);
    }

    /**
     * Create an instance of {@link TriggerTemplate }
     * 
     */
    public TriggerTemplate createTriggerTemplate() {
        return new TriggerTemplate();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TriggerTemplate }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "triggerTemplate")
    public JAXBElement<TriggerTemplate> createTriggerTemplate(TriggerTemplate value) {
        return new JAXBElement<TriggerTemplate>(_TriggerTemplate_QNAME, TriggerTemplate.class, null, value);
    }

    /**
     * Create an instance of {@link TriggerTemplates }
     * 
     */
    public TriggerTemplates createTriggerTemplates() {
        return new TriggerTemplates();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TriggerTemplates }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "rules-core", name = "triggerTemplates")
    public JAXBElement<TriggerTemplates> createTriggerTemplates(TriggerTemplates value) {
        return new JAXBElement<TriggerTemplates>(_TriggerTemplates_QNAME, TriggerTemplates.class, null, value);
    }

    /**
     * Create an instance of {@link Triggers }
     * 
     */
    public Triggers createTriggers() {
        return new Triggers();
    }

}
