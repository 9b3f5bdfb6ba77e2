/*
 * Turns one parsed filter condition into a predicate over service descriptors. The Parameter enum
 * lists the fields a query can filter on, the operators each allows, and the autocomplete values
 * the repository supplies for it. The constructor validates a condition block through
 * ServiceParseErrorConverter, resolves the parameter ignoring case, and keeps the negation flag,
 * the raw operator and the extracted value. evaluate then picks the descriptor field for that
 * parameter and hands the comparison to Evaluator.
 */
package com.peldavik.ui.webconsole.client.ui.services.filter;

import com.google.common.base.Strings;
import com.peldavik.ui.webconsole.client.data.ServiceRepository;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;
import com.peldavik.ui.webconsole.client.parser.filter.tree.Condition;
import com.peldavik.ui.webconsole.client.parser.filter.tree.ConditionUtil;
import com.peldavik.ui.webconsole.client.parser.filter.tree.Evaluator;
import com.peldavik.ui.webconsole.shared.StringUtil;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;
import com.peldavik.webconsole.parser.filter.Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class ServiceCondition implements Condition<ServiceDescriptor> {
    /**
     * Each constant pairs the image typed in a query with the operators it accepts; all three
     * currently accept equals, not-equals and in.
     */
    public enum Parameter {
        SERVICE_UUID("serviceUuid", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
        HOSTNAME("hostname", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
        SERVICE_TYPE("serviceType", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR));

        private String image;
        private List<TokenId> supportedOperators;

        Parameter(String image, List<TokenId> supportedOperators) {
            this.image = image;
            this.supportedOperators = supportedOperators;
        }

        public String getImage() {
            return image;
        }

        public List<TokenId> getSupportedOperators() {
            return supportedOperators;
        }

        /**
         * Maps each supported operator to its description text, keeping the order of the enum's
         * operator list.
         */
        public List<String> getListOfSupportedOperatorImages() {
            List<String> converted = new ArrayList<>();
            for (TokenId tokenId : getSupportedOperators()) {
                converted.add(tokenId.getDescription());
            }
            return converted;
        }

        public Collection<String> getValueSuggestions(TokenId operator, ServiceRepository repository) {
            switch (this) {
            case HOSTNAME:
                return repository.getHostnames();
            case SERVICE_UUID:
                return repository.getCompleteDataMap().keySet();
            // Offers every service type except CLIENT, each lowercased and passed through
            // StringUtil.quote.
            case SERVICE_TYPE:
                List<String> values = new ArrayList<>();
                for (ServiceDescriptor.ServiceType service : ServiceDescriptor.ServiceType.values()) {
                    if (service == ServiceDescriptor.ServiceType.CLIENT) {
                        continue;
                    }
                    values.add(StringUtil.quote(service.getName().toLowerCase()));
                }
                return values;
            }
            // Reached only if a constant is added without a matching case above.
            throw new IllegalStateException("Unsupported service parameter: " + this);
        }

        /**
         * Matching ignores case, so both hostName and HOSTNAME resolve to HOSTNAME; a null, empty
         * or unknown image yields null rather than an exception.
         */
        public static @Nullable Parameter parseImageIgnoreCase(String image) {
            if (Strings.isNullOrEmpty(image)) {
                return null;
            }
            for (Parameter supported : values()) {
                if (supported.getImage().equalsIgnoreCase(image)) {
                    return supported;
                }
            }
            return null;
        }

        public static List<String> getListOfImages() {
            Parameter[] values = values();
            List<String> images = new ArrayList<>(values.length);
            for (Parameter v : values) {
                images.add(v.getImage());
            }
            return images;
        }
    }

    /**
     * Set once in the constructor; if it were null, the switch in evaluate would throw
     * NullPointerException.
     */
    private Parameter parameter;
    private boolean isNegated;
    private Parser.Operator operator;
    private String value;

    public ServiceCondition(Parser.ConditionBlock conditionToken, ServiceRepository serviceRepository) throws QueryParseException {
        ConditionUtil.checkPreconditions(conditionToken);
        ServiceParseErrorConverter converter = new ServiceParseErrorConverter(serviceRepository);

        // The support check runs before the lookup so that an unknown name is reported with its
        // begin column; parseImageIgnoreCase alone would just return null.
        converter.throwExceptionIfParameterIsNotSupported(conditionToken.getParameter().getImage(),
                conditionToken.getParameter().getCoordinates().getBeginColumn());
        parameter = Parameter.parseImageIgnoreCase(conditionToken.getParameter().getImage());
        isNegated = conditionToken.isEffectivelyNegated();

        // The operator is converted to a TokenId only to check it against the parameter's
        // supported list; the raw Parser.Operator is what gets stored for evaluation.
        TokenId tokenId = TokenId.convertOperatorToTokenId(conditionToken.getOperator().getOperator());

        converter.throwExceptionIfOperatorIsNotSupported(conditionToken.getParameter().getImage(),
                conditionToken.getOperator().getImage(), tokenId, conditionToken.getOperator().getCoordinates().getBeginColumn());
        operator = conditionToken.getOperator().getOperator();

        value = ConditionUtil.extractValue(conditionToken.getValue());
    }

    @Override
    public boolean evaluate(ServiceDescriptor service) {
        // A null descriptor never matches, even for a negated condition.
        if (service == null) {
            return false;
        }

        switch (parameter) {
        case HOSTNAME:
            // The hostname parameter is compared against the descriptor's service name.
            return Evaluator.evaluate(service.getServiceName(), isNegated, operator, value);
        case SERVICE_UUID:
            return Evaluator.evaluate(service.getServiceUuid(), isNegated, operator, value);
        case SERVICE_TYPE:
            // A missing type is compared as an empty string rather than skipped, so negated and
            // not-equals conditions are still decided by Evaluator.
            if (service.getServiceType() == null) {
                return Evaluator.evaluate("", isNegated, operator, value);
            } else {
                return Evaluator.evaluate(service.getServiceType().getName(), isNegated, operator, value);
            }
        }

        throw new IllegalStateException("Unknown service filter parameter: " + parameter);
    }
}
