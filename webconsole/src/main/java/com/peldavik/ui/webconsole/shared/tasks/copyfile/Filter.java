/*
 * Serializable single condition made of a property type, a comparison operator and a value, filled
 * through the nested Builder.
 */
package com.peldavik.ui.webconsole.shared.tasks.copyfile;

import java.io.Serializable;

/**
 * Selects the files of a copy job by one property.
 */
public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        FILE_NAME, FILE_SIZE, LAST_MODIFIED
    }

    public enum Operator {
        EQUAL, NOT_EQUAL, LESS_THAN, GREATER_THAN, MATCHES
    }

    private Type type;
    private Operator operator;
    /**
     * Kept as a string for every type, so a size or a time is held as text. Nothing here parses it
     * or checks that the operator suits the type, so MATCHES with FILE_SIZE builds without
     * complaint.
     */
    private String value;

    public Filter() {
    }

    public Filter(Builder builder) {
        this.type = builder.type;
        this.operator = builder.operator;
        this.value = builder.value;
    }

    public Type getType() {
        return type;
    }

    public Operator getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }

    public static class Builder {
        private Type type;
        private Operator operator;
        private String value;

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder operator(Operator operator) {
            this.operator = operator;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Filter build() {
            return new Filter(this);
        }
    }
}
