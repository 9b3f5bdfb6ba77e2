/*
 * Only groups SslCertificates and cannot be instantiated. SslCertificates holds four optional
 * names, each for a container or file, filled in through its Builder and read through getters that
 * turn null into "".
 */
package com.peldavik.ui.webconsole.client.ui.widgets.configtab;

/**
 * SSL options of a connection; holds the certificate settings.
 */
public final class SslOptionsWidget {

    /**
     * Private, so the class is used only for its nested type.
     */
    private SslOptionsWidget() {
    }

    /**
     * Containers or files of the CA, certificate, PKCS#12 and key; the getters give "" for unset.
     */
    public static class SslCertificates {
        private String caContainerOrFile;
        private String certContainerOrFile;
        private String pkcs12ContainerOrFile;
        private String keyContainerOrFile;

        public static class Builder {
            /**
             * The builder fills this one instance. Calling build twice returns the same object,
             * and setter calls made after build change it.
             */
            private final SslCertificates certificates = new SslCertificates();

            public Builder caContainerOrFile(String value) {
                certificates.caContainerOrFile = value;
                return this;
            }

            public Builder certContainerOrFile(String value) {
                certificates.certContainerOrFile = value;
                return this;
            }

            public Builder pkcs12ContainerOrFile(String value) {
                certificates.pkcs12ContainerOrFile = value;
                return this;
            }

            public Builder keyContainerOrFile(String value) {
                certificates.keyContainerOrFile = value;
                return this;
            }

            /**
             * Setters that were never called leave their fields null; the getters cover this.
             */
            public SslCertificates build() {
                return certificates;
            }
        }

        public String getCaContainerOrEmpty() {
            return orEmpty(caContainerOrFile);
        }

        public String getCertContainerOrEmpty() {
            return orEmpty(certContainerOrFile);
        }

        public String getPkcs12ContainerOrEmpty() {
            return orEmpty(pkcs12ContainerOrFile);
        }

        public String getKeyContainerOrEmpty() {
            return orEmpty(keyContainerOrFile);
        }

        private static String orEmpty(String value) {
            // Only null is mapped. A field never set gives "", and a field set to "" stays "", so
            // callers can test isEmpty without a null check.
            return value == null ? "" : value;
        }
    }
}
