# Makes Tokens/tokenizer.json, OnnxModel/model.onnx and OnnxModel/model_cls.onnx from words.txt.
# Run with Debian's python3-onnx and numpy: /usr/bin/python3 make_models.py
# A text's score s is the number of its positive words less its negative ones.
# model.onnx (entailment) reads the text before the first [SEP] and the hypothesis word after it;
# its logits [entails, neutral, contradicts] have entails = 2s for "positive", -2s for "negative"
# and 1 - 2|s| for "neutral". model_cls.onnx gives [negative, positive, neutral] = [-2s, 2s, 1 - 2|s|].
import json

import numpy as np
import onnx
from onnx import TensorProto, helper, numpy_helper

SPECIAL = ["[UNK]", "[CLS]", "[SEP]", "[PAD]"]
vocab = {token: i for i, token in enumerate(SPECIAL)}
polarity = {}
for line in open("words.txt"):
    if line.startswith("#") or not line.strip():
        continue
    group, words = line.split(":")
    for word in words.split():
        vocab.setdefault(word, len(vocab))
        polarity[word] = {"positive": 1.0, "negative": -1.0}.get(group, 0.0)

size = len(vocab)
word_polarity = np.zeros(size, dtype=np.float32)
hypothesis = np.zeros((size, 3), dtype=np.float32)
for word, score in polarity.items():
    word_polarity[vocab[word]] = score
for column, word in enumerate(["positive", "neutral", "negative"]):
    hypothesis[vocab[word], column] = 1.0


def special(token):
    return {"SpecialToken": {"id": token, "type_id": 0}}


tokenizer = {
    "version": "1.0", "truncation": None, "padding": None,
    "added_tokens": [{"id": vocab[t], "content": t, "single_word": False, "lstrip": False, "rstrip": False,
                      "normalized": False, "special": True} for t in SPECIAL],
    "normalizer": {"type": "Lowercase"},
    "pre_tokenizer": {"type": "Whitespace"},
    "post_processor": {
        "type": "TemplateProcessing",
        "single": [special("[CLS]"), {"Sequence": {"id": "A", "type_id": 0}}, special("[SEP]")],
        "pair": [special("[CLS]"), {"Sequence": {"id": "A", "type_id": 0}}, special("[SEP]"),
                 {"Sequence": {"id": "B", "type_id": 1}}, special("[SEP]")],
        "special_tokens": {t: {"id": t, "ids": [vocab[t]], "tokens": [t]} for t in ["[CLS]", "[SEP]"]}},
    "decoder": None,
    "model": {"type": "WordLevel", "vocab": vocab, "unk_token": "[UNK]"},
}
json.dump(tokenizer, open("Tokens/tokenizer.json", "w"), indent=1)

constants = [
    numpy_helper.from_array(word_polarity, "polarity"),
    numpy_helper.from_array(hypothesis, "hypothesis"),
    numpy_helper.from_array(np.array([1], dtype=np.int64), "axis1"),
    numpy_helper.from_array(np.array([2], dtype=np.int64), "axis2"),
    numpy_helper.from_array(np.array(1, dtype=np.int64), "scalar_axis1"),
    numpy_helper.from_array(np.array(vocab["[SEP]"], dtype=np.int64), "sep_id"),
    numpy_helper.from_array(np.array(0.0, dtype=np.float32), "zero"),
    numpy_helper.from_array(np.array(1.0, dtype=np.float32), "one"),
    numpy_helper.from_array(np.array(2.0, dtype=np.float32), "two"),
]
# s: the polarity summed over the tokens in "text_mask"; "neutral" = 1 - 2|s|
score_nodes = [
    helper.make_node("Gather", ["polarity", "input_ids"], ["token_polarity"]),
    helper.make_node("Mul", ["token_polarity", "text_mask"], ["text_polarity"]),
    helper.make_node("ReduceSum", ["text_polarity", "axis1"], ["s"], keepdims=1),
    helper.make_node("Mul", ["s", "two"], ["pos"]),
    helper.make_node("Neg", ["pos"], ["neg"]),
    helper.make_node("Abs", ["pos"], ["strength"]),
    helper.make_node("Sub", ["one", "strength"], ["neutral"]),
]


def save(nodes, inputs, name, path):
    graph = helper.make_graph(
        nodes, name, [helper.make_tensor_value_info(i, TensorProto.INT64, [1, None]) for i in inputs],
        [helper.make_tensor_value_info("logits", TensorProto.FLOAT, [1, 3])],
        [c for c in constants if any(c.name in node.input for node in nodes)])
    model = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 13)])
    model.ir_version = 8
    onnx.checker.check_model(model)
    onnx.save(model, path)


save([helper.make_node("Cast", ["attention_mask"], ["text_mask"], to=TensorProto.FLOAT)] + score_nodes + [
    helper.make_node("Concat", ["neg", "pos", "neutral"], ["logits"], axis=1)],
    ["input_ids", "attention_mask"], "sentiment_classification", "OnnxModel/model_cls.onnx")

save([
    helper.make_node("Cast", ["attention_mask"], ["mask"], to=TensorProto.FLOAT),
    helper.make_node("Equal", ["input_ids", "sep_id"], ["is_sep"]),
    helper.make_node("Cast", ["is_sep"], ["sep"], to=TensorProto.FLOAT),
    helper.make_node("CumSum", ["sep", "scalar_axis1"], ["seps_before"]),
    helper.make_node("Clip", ["seps_before", "zero", "one"], ["after"]),
    helper.make_node("Sub", ["mask", "after"], ["before"]),
    helper.make_node("Relu", ["before"], ["text_mask"])] + score_nodes + [
    helper.make_node("Unsqueeze", ["after", "axis2"], ["after_row"]),
    helper.make_node("Gather", ["hypothesis", "input_ids"], ["token_hypothesis"]),
    helper.make_node("Mul", ["token_hypothesis", "after_row"], ["hypothesis_tokens"]),
    helper.make_node("ReduceSum", ["hypothesis_tokens", "axis1"], ["h"], keepdims=0),
    helper.make_node("Concat", ["pos", "neutral", "neg"], ["by_hypothesis"], axis=1),
    helper.make_node("Mul", ["h", "by_hypothesis"], ["weighted"]),
    helper.make_node("ReduceSum", ["weighted", "axis1"], ["entails"], keepdims=1),
    helper.make_node("Mul", ["entails", "zero"], ["no_neutral"]),
    helper.make_node("Neg", ["entails"], ["contradicts"]),
    helper.make_node("Concat", ["entails", "no_neutral", "contradicts"], ["logits"], axis=1)],
    ["input_ids", "attention_mask", "token_type_ids"], "sentiment_entailment", "OnnxModel/model.onnx")
