/*
 * Supplies the parser's error converter with the service filter's vocabulary: the parameter
 * images, each parameter's operators and its value suggestions, all taken from
 * ServiceCondition.Parameter.
 */
package com.peldavik.ui.webconsole.client.ui.services.filter;

import com.peldavik.ui.webconsole.client.data.ServiceRepository;
import com.peldavik.ui.webconsole.client.parser.filter.ParseErrorConverter;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;

import java.util.Collection;
import java.util.List;

/**
 * Turns service filter query errors into messages and suggestions with the parameters of
 * ServiceCondition.
 */
public class ServiceParseErrorConverter extends ParseErrorConverter {
    private ServiceRepository repository;

    public ServiceParseErrorConverter(ServiceRepository repository) {
        this.repository = repository;
    }

    @Override
    protected List<String> getParameterImages() {
        return ServiceCondition.Parameter.getListOfImages();
    }

    @Override
    protected List<TokenId> getSupportedOperators(String parameterImage) {
        // Returns null when the image names no parameter. The lookup ignores case.
        ServiceCondition.Parameter parameter = ServiceCondition.Parameter.parseImageIgnoreCase(parameterImage);
        return parameter == null ? null : parameter.getSupportedOperators();
    }

    @Override
    protected Collection<String> getValueSuggestions(String parameterImage, TokenId operator) {
        // Suggestions depend on the operator and may draw on the repository given to the
        // constructor.
        return ServiceCondition.Parameter.parseImageIgnoreCase(parameterImage).getValueSuggestions(operator, repository);
    }
}
