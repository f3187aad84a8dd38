/*
 * Carries the parameters of a document list query in public fields: an API token plus from/to
 * bounds on document type, customer, date, agent and document number. The nested Builder fills one
 * instance through chained setters, and build returns that same instance.
 */
package il.co.dalvinor.ux.dashboard;

public class DocumentListRequest {
    public String api_token;
    public int from_document_type;
    public int to_document_type;
    public int from_customer_id;
    public int to_customer_id;
    public String from_date;
    public String to_date;
    public int from_agent_id;
    public int to_agent_id;

    public int from_document_number;
    public int to_document_number;

    /**
     * Every setter writes into the single instance made by the constructor; fields never set stay
     * 0 or null.
     */
    public static class Builder {
        private DocumentListRequest request;

        public Builder() {
            request = new DocumentListRequest();
        }

        public Builder api_token(String api_token) {
            request.api_token = api_token;
            return this;
        }

        public Builder from_document_type(int from_document_type) {
            request.from_document_type = from_document_type;
            return this;
        }

        public Builder to_document_type(int to_document_type) {
            request.to_document_type = to_document_type;
            return this;
        }

        public Builder from_customer_id(int from_customer_id) {
            request.from_customer_id = from_customer_id;
            return this;
        }

        public Builder to_customer_id(int to_customer_id) {
            request.to_customer_id = to_customer_id;
            return this;
        }

        public Builder from_date(String from_date) {
            request.from_date = from_date;
            return this;
        }

        public Builder to_date(String to_date) {
            request.to_date = to_date;
            return this;
        }

        public Builder from_agent_id(int from_agent_id) {
            request.from_agent_id = from_agent_id;
            return this;
        }

        public Builder to_agent_id(int to_agent_id) {
            request.to_agent_id = to_agent_id;
            return this;
        }

        public Builder from_document_number(int from_document_number) {
            request.from_document_number = from_document_number;
            return this;
        }

        public Builder to_document_number(int to_document_number) {
            request.to_document_number = to_document_number;
            return this;
        }

        /**
         * Returns the instance without copying, so setters called after build change the object
         * already returned, and a second build returns the same object.
         */
        public DocumentListRequest build() {
            return request;
        }
    }
}
